/*
 * Room database with one table of DownloadEntity rows at schema version 1 and no schema export.
 * The listed converters let Room store the entity's non-primitive fields, and getDownloadDao
 * returns Room's generated access object for that table.
 */
package com.xyz.common.database

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.xyz.universalaccelerator.data.DownloadEntity
import com.xyz.universalaccelerator.download.ApkConverter
import com.xyz.universalaccelerator.download.ApkStatusConverter
import com.xyz.universalaccelerator.download.DownloadDao
import com.xyz.universalaccelerator.download.MapConverter

/**
 *@desc 数据库
 */
@Database(
    entities = [DownloadEntity::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(
    ApkStatusConverter::class, ApkConverter::class, MapConverter::class)
abstract class AppDataBase : RoomDatabase() {

    abstract fun getDownloadDao(): DownloadDao
}
