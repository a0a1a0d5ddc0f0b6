/*
 * Wraps one private SharedPreferences file named "UAW", opened on first use and kept for later
 * calls. Reads return "" for a missing string key, or the caller's default for a boolean. Writes
 * use apply, which updates the in-memory values at once and writes to disk in the background.
 */
package com.xyz.common.util

import android.content.Context
import android.content.SharedPreferences
import com.xyz.universalaccelerator.App

object SPUtils {

    private var preferences: SharedPreferences? = null


    private fun getPreferences(): SharedPreferences {
        if (preferences == null) {
            val context = App.getApp()
            preferences = context.getSharedPreferences("UAW", Context.MODE_PRIVATE)

        }
        return preferences!!
    }

    @JvmStatic
    fun getString(key: String): String {
        return getPreferences().getString(key, "")
    }

    @JvmStatic
    fun putString(key: String, value: String) {
        getPreferences().edit().putString(key, value).apply()
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        getPreferences().edit().putBoolean(key, value).apply()
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return getPreferences().getBoolean(key, defaultValue)
    }

}
