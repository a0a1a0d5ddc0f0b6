/*
 * Stand-in for the ROM checker library's SystemPropertyUtil, which no registry serves: the two
 * members RomProperties calls, written from how it uses them.
 */
package com.jallenix.rom.checker.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Properties;

public class SystemPropertyUtil {

    /**
     * The device's properties as `getprop` lists them: each line "[key]: [value]" is stored under
     * "[key]" with the value "[value]". Empty when `getprop` can't be run.
     */
    public static Properties getProperties() {
        Properties properties = new Properties();
        try {
            Process process = Runtime.getRuntime().exec("getprop");
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                for (String line; (line = reader.readLine()) != null; ) {
                    int colon = line.indexOf("]: [");
                    if (line.startsWith("[") && colon > 0) {
                        properties.setProperty(line.substring(0, colon + 1), line.substring(colon + 3));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return properties;
    }

    /**
     * One property read directly from android.os.SystemProperties; null when it is unset.
     */
    public static String getProperty(String key) {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return value == null || value.isEmpty() ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}
