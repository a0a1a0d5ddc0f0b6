/*
 * Keeps the Setting as JSON under the preference key "setting". It reads the value on first demand
 * and caches it in memory, and saveSetting updates the cache and then writes the JSON.
 */
package com.xyz.universalaccelerator.util

import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken
import com.xyz.common.util.SPUtils
import com.xyz.universalaccelerator.entity.Setting

object SettingHelper {

    private var cachedSetting: Setting? = null

    @JvmStatic
    fun getSetting(): Setting {
        if (cachedSetting == null) {
            val string = SPUtils.getString("setting")
            // A parse failure leaves the cache null, so the next call reads the preference again.
            cachedSetting = try {
                GsonUtils.fromJson(string, object : TypeToken<Setting>() {}.type)
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
        // The default Setting is not cached, so changes to it are lost unless saveSetting is
        // called.
        return cachedSetting ?: Setting()
    }

    @JvmStatic
    fun saveSetting(setting: Setting) {
        cachedSetting = setting
        val string = GsonUtils.toJson(setting)
        SPUtils.putString("setting", string)
    }
}
