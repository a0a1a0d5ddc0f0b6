/*
 * Stand-in for the ROM checker library's RomIdentifier, which no registry serves: tells the ROM and
 * its version from the system properties each vendor sets.
 */
package com.jallenix.rom.checker;

import android.os.Build;

import com.jallenix.rom.checker.utils.RomProperties;

public class RomIdentifier {

    public enum Rom {
        MIUI("ro.miui.ui.version.name"),
        EMUI("ro.build.version.emui"),
        ColorOS("ro.build.version.opporom"),
        FuntouchOS("ro.vivo.os.version"),
        Flyme("ro.flyme.version.id"),
        Android(null);

        private final String versionKey;
        private String versionName = "";

        Rom(String versionKey) {
            this.versionKey = versionKey;
        }

        public String getVersionName() {
            return versionName;
        }
    }

    /**
     * The first ROM whose version property is set; otherwise Android with the release version.
     */
    public static Rom getRom() {
        RomProperties properties = new RomProperties();
        for (Rom rom : Rom.values()) {
            String version = rom.versionKey == null ? Build.VERSION.RELEASE : properties.getValue(rom.versionKey);
            if (version != null && !version.isEmpty()) {
                rom.versionName = version;
                return rom;
            }
        }
        return Rom.Android;
    }
}
