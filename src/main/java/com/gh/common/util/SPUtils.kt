/*
 * Wraps a single private SharedPreferences file named "UAW", opened on first access and reused
 * afterwards. Missing strings read as "", and missing booleans read as the caller's default.
 * Writes use apply, so they are queued and not yet on disk when the call returns.
 */
package com.gh.common.util

import android.content.Context
import android.content.SharedPreferences
import com.gh.universalaccelerator.App

object SPUtils {

    private var prefs: SharedPreferences? = null

    private fun getPrefs(): SharedPreferences {
        if (prefs == null) {
            prefs = App.getApp().getSharedPreferences("UAW", Context.MODE_PRIVATE)
        }
        return prefs!!
    }

    @JvmStatic
    fun getString(key: String): String {
        // orEmpty also turns a stored null into "".
        return getPrefs().getString(key, "").orEmpty()
    }

    @JvmStatic
    fun putString(key: String, value: String) {
        getPrefs().edit().putString(key, value).apply()
    }


    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        getPrefs().edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return getPrefs().getBoolean(key, defaultValue)
    }

}
