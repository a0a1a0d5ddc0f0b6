/*
 * Reads a Setting from the JSON stored under "setting" in SPUtils once and caches it in memory.
 * setSetting updates both the cache and storage, and getSetting returns a new default Setting when
 * nothing could be loaded.
 */
package com.gh.universalaccelerator.util

import com.blankj.utilcode.util.GsonUtils
import com.gh.common.util.SPUtils
import com.gh.universalaccelerator.entity.Setting
import com.google.gson.reflect.TypeToken

object SettingHelper {

    private var cachedSetting: Setting? = null

    @JvmStatic
    fun getSetting(): Setting {
        if (cachedSetting == null) {
            // When parsing throws, the cache stays null, so the next call reads storage again.
            cachedSetting = try {
                GsonUtils.fromJson(SPUtils.getString("setting"), object : TypeToken<Setting>() {}.type)
            } catch (ignore: Exception) {
                ignore.printStackTrace()
                null
            }
        }
        // A default made here is neither cached nor saved, so each call returns a new instance
        // until setSetting is called.
        return cachedSetting ?: Setting()
    }

    @JvmStatic
    fun setSetting(setting: Setting) {
        cachedSetting = setting
        SPUtils.putString("setting", GsonUtils.toJson(setting))
    }

}
