/*
 * Backend configuration read from JSON by Gson: package whitelist and blacklist entries with
 * rules, an optional announcement, banners and recommended games. SerializedName maps the JSON
 * keys to these property names.
 */
package com.xyz.universalaccelerator.entity

import com.google.gson.annotations.SerializedName
import com.xyz.universalaccelerator.data.Banner
import com.xyz.universalaccelerator.data.DownloadEntity

/**
 * 后台配置
 */
data class Setting(
    @SerializedName("package_whitelist")
    val packageWhitelist: ArrayList<PackageWhitelistItem>? = ArrayList(),
    @SerializedName("package_blacklist")
    val packageBlacklist: ArrayList<PackageBlacklistItem>? = ArrayList(),
    val announcement: Announcement? = null,
    @SerializedName("banners")
    val banner: List<Banner> = ArrayList(),
    @SerializedName("recommend_games")
    val recommendGames: List<DownloadEntity> = ArrayList()
) {

    /**
     * Whitelist entries use var fields, while blacklist entries are read-only; both default to
     * empty strings.
     */
    data class PackageWhitelistItem(
        @SerializedName("package")
        var packageName: String = "",
        var rule: String = ""
    )

    data class PackageBlacklistItem(
        @SerializedName("package")
        val packageName: String = "",
        val rule: String = "",
    )

    /**
     * linkType has no default, so Kotlin generates no no-argument constructor for this class.
     */
    data class Announcement(
        val link: String = "",
        @SerializedName("link_type")
        val linkType: String,
        val text: String = ""
    )
}
