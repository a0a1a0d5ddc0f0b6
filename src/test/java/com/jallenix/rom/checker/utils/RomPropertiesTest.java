/*
 * Overrides one system property through Robolectric's shadow and checks that RomProperties returns
 * its value. It also checks that an unset property reads as null and that the given default is
 * used only when the property is missing.
 */
package com.jallenix.rom.checker.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class RomPropertiesTest {

    @Test
    public void readsAPropertySetOnTheDevice() {
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_9.1");
        RomProperties properties = new RomProperties();

        assertEquals("EmotionUI_9.1", properties.getValue("ro.build.version.emui"));
        assertEquals("EmotionUI_9.1", properties.getValueOrDefault("ro.build.version.emui", ""));
        assertNull(properties.getValue("ro.miui.ui.version.name"));
        assertEquals("V10", properties.getValueOrDefault("ro.miui.ui.version.name", "V10"));
    }
}
