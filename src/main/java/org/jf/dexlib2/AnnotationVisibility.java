package org.jf.dexlib2;

import org.jf.util.ExceptionWithContext;

public final class AnnotationVisibility {
    public static int parseVisibility(String visibilityName) {
        // Matching ignores case, and the codes 0, 1 and 2 follow the order of visibilityNames. Any
        // other name throws.
        visibilityName = visibilityName.toLowerCase();

        if (visibilityName.equals("build")) {
            return 0;
        } else if (visibilityName.equals("runtime")) {
            return 1;
        } else if (visibilityName.equals("system")) {
            return 2;
        }
        throw new ExceptionWithContext("Invalid annotation visibility: %s", visibilityName);
    }

    private static String[] visibilityNames = new String[] {
            "build",
            "runtime",
            "system"
    };
}
