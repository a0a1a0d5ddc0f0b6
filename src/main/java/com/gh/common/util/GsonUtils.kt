/*
 * Serialises any object to JSON through one shared Gson instance.
 */
package com.gh.common.util

import com.google.gson.Gson

/**
 * Gson 帮助类
 */
object GsonUtils {

    private val gson: Gson = Gson()

    @JvmStatic
    fun toJson(any: Any?): String = gson.toJson(any)

}
