/*
 * Gson-mapped settings holding package whitelist and blacklist entries. Each entry pairs a package
 * name, read from the JSON key "package", with a rule string. Whitelist entry fields can be
 * reassigned, while blacklist entries are read-only.
 */
package com.gh.universalaccelerator.entity

import com.google.gson.annotations.SerializedName

data class Setting(@SerializedName("package_whitelist") val packageWhitelist: ArrayList<PackageWhitelistItem>? = ArrayList(),
                   @SerializedName("package_blacklist") val packageBlacklist: ArrayList<PackageBlacklistItem>? = ArrayList()) {
    data class PackageWhitelistItem(@SerializedName("package") var packageName: String = "",
                                    var rule: String = "")

    data class PackageBlacklistItem(@SerializedName("package") val packageName: String = "",
                                    val rule: String = "")
}
