/*
 * Describes one downloadable game as a Room row that Gson can also fill, holding its URL, target
 * file, byte counts, progress, status and display details. The meta map and Apk object pass
 * through the named type converters, and a redirected URL is stored as a meta entry rather than as
 * its own column.
 */
package com.xyz.universalaccelerator.data

import androidx.annotation.Keep
import androidx.annotation.NonNull
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.google.gson.annotations.SerializedName
import com.xyz.universalaccelerator.download.ApkConverter
import com.xyz.universalaccelerator.download.MapConverter

/**
 * The primary key is not generated, so callers must set a unique id.
 */
@Keep
@Entity(tableName = "DownloadEntity")
data class DownloadEntity(
    @PrimaryKey(autoGenerate = false)
    @NonNull
    @SerializedName("game_id")
    var id: String = "",
    var url: String = "",
    var dirPath: String = "", //所属目录
    var fileName: String = "", //包括后缀，xxxxx.apk
    var name: String = "", //游戏名称
    @SerializedName("package")
    var packageName: String = "", //包名
    var downloadedBytes: Long = 0L, //已下载大小
    var totalBytes: Long = 0L,//总大小
    var progress: Float = 0f,//进度

    var status: ApkStatus = ApkStatus.UNKNOWN,//状态
    var speed: Float = 0f, //速度

    var version: String = "",//版本号
    var icon: String = "", //图标
    var size: String = "",//文件大小字符串
    @TypeConverters(MapConverter::class)
    var meta: HashMap<String, String> = HashMap(), //附加信息
    var des: String = "",//介绍


    @TypeConverters(ApkConverter::class)
    var apk: Apk = Apk(),//对应的apk类

) {
    /**
     * Returns null until setRedirectedUrl has stored a value.
     */
    fun getRedirectedUrl(): String? = meta["download_redirected_url"]

    fun setRedirectedUrl(redirectedUrl: String) {
        meta["download_redirected_url"] = redirectedUrl
    }
}
