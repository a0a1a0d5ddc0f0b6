/*
 * Upgrade data: size text, numeric version_code, version name and URL, all nullable.
 */
package com.xyz.universalaccelerator.entity

import com.google.gson.annotations.SerializedName

data class Upgrade(
    val size: String? = "",
    @SerializedName("version_code")
    val versionCode: Int? = 0,
    val version: String? = "",
    val url: String? = ""
)
