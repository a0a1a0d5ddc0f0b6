package com.jallenix.rom.checker.utils;

import android.text.TextUtils;

import java.util.Properties;

/**
 * 系统属性
 */
public class RomProperties {

    private Properties properties;

    public RomProperties() {
        this.properties = SystemPropertyUtil.getProperties();
    }

    /**
     * 获取系统属性
     *
     * @param key key
     * @return 获取到的系统属性, null代表未获取到
     */
    public String getValue(String key) {
        return getValueOrDefault(key, null);
    }

    /**
     * 获取系统属性
     *
     * @param key          key
     * @param defaultValue 默认值
     * @return 获取到的系统属性, null代表未获取到
     */
    public String getValueOrDefault(String key, String defaultValue) {
        // Keys are stored wrapped in brackets, e.g. "[ro.x]". A non-empty defaultValue is returned
        // without the direct read; an empty or null one falls through to it.
        String value = properties.getProperty("[" + key + "]", defaultValue);
        if (TextUtils.isEmpty(value)) {
            //未获取到时, 改用SystemPropertyUtil直接读取
            return SystemPropertyUtil.getProperty(key);
        }
        //去掉值两侧的方括号
        return value.replace("[", "").replace("]", "");
    }
}
