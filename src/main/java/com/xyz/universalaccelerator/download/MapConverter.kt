/*
 * Room type converter that stores a String-to-String HashMap as JSON text and reads it back.
 */
package com.xyz.universalaccelerator.download

import androidx.room.TypeConverter
import com.blankj.utilcode.util.GsonUtils
import com.google.gson.reflect.TypeToken

class MapConverter {

    @TypeConverter
    fun toJson(map: HashMap<String, String>): String {
        return GsonUtils.toJson(map)
    }

    @TypeConverter
    fun fromJson(value: String): HashMap<String, String> {
        // A parse failure or a null parse result yields an empty map, so readers never get null.
        return try {
            val token = object : TypeToken<HashMap<String?, String?>?>() {}.type
            GsonUtils.fromJson<HashMap<String, String>>(value, token)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        } ?: HashMap()
    }
}
