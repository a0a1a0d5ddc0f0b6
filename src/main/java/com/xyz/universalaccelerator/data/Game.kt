package com.xyz.universalaccelerator.data

import com.google.gson.annotations.SerializedName

/**
 * 游戏实体
 */
data class Game(
    val name: String = "",  // 游戏名
    val date: Long = 0L,
    @SerializedName(value = "_id")
    val id: String = "",    // _id
    @SerializedName(value = "online_time")
    var onlineTime: Long = 0L, // 上线时间
    @SerializedName(value = "relative_time")
    var relativeTime: String = "", // 上线时间描述
    val brief: String = "", // 简介
    val images: List<String>? = null,    // 图片的URL列表
    val icon: String = "",  // icon的URL
    @SerializedName(value = "download_status")
    var downloadStatus: String = "",
    val introduction: String = "",  // 游戏介绍
    val version: String = "",   // 游戏版本
    val status: String = "",    // 游戏状态
    @SerializedName(value = "apk_version")
    val apkVersion: String = "",
    val source: String = "",    // 安装包的来源
    val apk: Apk? = null,   // apk对象
    @SerializedName(value = "update_status")
    val updateStatus: String = "",
    var installStatus: String="",
    // 有新版本吗
    var isUpdate: Boolean = false,
    var totalBytes: Long = 0
)
