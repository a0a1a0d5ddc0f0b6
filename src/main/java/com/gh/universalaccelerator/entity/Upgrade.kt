/*
 * Gson-mapped upgrade info: size, numeric version_code, version name and URL, all nullable with
 * defaults.
 */
package com.gh.universalaccelerator.entity

import com.google.gson.annotations.SerializedName

data class Upgrade(val size: String? = "",
                   @SerializedName("version_code") val versionCode: Int? = 0,
                   val version: String? = "",
                   val url: String? = "")
