/*
 * Collects what is known about one app: package metadata, size, version, icon, support and signing
 * flags, and its last APK status.
 */
package com.xyz.universalaccelerator.data

import android.graphics.drawable.Drawable

data class AppInfo(
  @JvmField var name: CharSequence = "",
  @JvmField var packageName: String = "",
  @JvmField var packagePath: String = "",
  @JvmField var fileSize: Long = 0,
  @JvmField var versionName: String = "",
  @JvmField var versionCode: Int = 0,
  @JvmField var icon: Drawable? = null,
  @JvmField var isInjected: Boolean = false,
  @JvmField var isSupported: Boolean = false,
  @JvmField var isSignedByHalo: Boolean = false,
  @JvmField var isUnsupported: Boolean = false,
  @JvmField var gameId: String = "",
  @JvmField var version: String = "",
  @JvmField var updateStatus: String = "",
  @JvmField var lastApkStatus: ApkStatus = ApkStatus.UNKNOWN
)
