package org.custommonkey.xmlunit;

/**
 * Both classes declare no members and serve only as named holders.
 */
public final class JAXPConstants {

    public static final class Properties {
    }

}
