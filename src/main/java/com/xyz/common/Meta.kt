/*
 * Device, app and user metadata record. Every field is nullable and defaults to an empty string,
 * except android_sdk, which defaults to -1. @Keep stops code shrinking from renaming or removing
 * the class.
 */
package com.xyz.common

import androidx.annotation.Keep

@Keep
data class Meta(val mac: String? = "",
                val imei: String? = "",
                val model: String? = "",
                val manufacturer: String? = "",
                val android_id: String? = "",
                val android_sdk: Int? = -1,
                val android_version: String? = "",
                val network: String? = "",
                val os: String? = "",
                val gid: String? = "",
                val channel: String? = "",
                val appVersion: String? = "",
                val userId: String? = "",
                val exposureVersion: String? = "",
                val rom: String? = "")
