/*
 * Room type converters that store an Apk column as a fastjson string and rebuild it on read.
 */
package com.xyz.universalaccelerator.download

import androidx.room.TypeConverter
import com.alibaba.fastjson.JSON
import com.xyz.universalaccelerator.data.Apk

class ApkConverter {
    @TypeConverter
    fun toApk(json: String): Apk {
        // Only the six fields set below are read back. Any other Apk property keeps whatever value
        // Apk() gives it, even if the stored JSON holds it.
        val jo = JSON.parseObject(json)
        return Apk().apply {
            gameId = jo.getString("gameId")
            icon = jo.getString("icon")
            name = jo.getString("name")
            packageName = jo.getString("packageName")
            size = jo.getString("size")
            url = jo.getString("url")
        }
    }

    @TypeConverter
    fun fromApk(apk: Apk): String {
        return JSON.toJSONString(apk)
    }
}
