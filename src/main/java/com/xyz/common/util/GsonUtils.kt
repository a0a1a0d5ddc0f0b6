/*
 * Serialises any object to JSON through one shared Gson instance.
 */
package com.xyz.common.util

import com.google.gson.Gson

object GsonUtils {
    private val gson: Gson = Gson()
    @JvmStatic
    fun toJson(`object`: Any?): String {
        return gson.toJson(`object`)
    }
}
