/*
 * Top-level helpers, exposed to Java under the name ExtensionsKt by the file annotation.
 * isAppInForeground is true only when the screen is interactive and this app's process has
 * foreground importance. formatSize normalises the unit words in a size string, and logMessage
 * does nothing.
 */
@file:JvmName("ExtensionsKt")

package com.xyz.common.util

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.PowerManager

fun Context.isAppInForeground(): Boolean {
    val activityManager =
        applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
            ?: return false

    // A null process list is treated as not in the foreground.
    val appProcesses = activityManager.runningAppProcesses ?: return false

    val powerManager = getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return false
    // Above KitKat it uses isInteractive; otherwise it falls back to the deprecated isScreenOn.
    val isScreenOn: Boolean = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
        powerManager.isInteractive
    } else {
        @Suppress("DEPRECATION")
        powerManager.isScreenOn
    }
    if (!isScreenOn) {
        return false
    }

    val packageName = applicationContext.packageName
    // Only a process named exactly after the package counts, so separately named processes are
    // ignored.
    appProcesses.forEach {
        if (it.processName == packageName && it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return true
        }
    }
    return false
}

/**
 * uppercase runs last, so any other letters become upper case too; for example, "1.2 mb" becomes
 * "1.2 MB".
 */
fun formatSize(sizeStr: String): String {
    return sizeStr
        .replace("千字节", "KB")
        .replace("兆字节", "MB")
        .replace("吉字节", "GB")
        .uppercase()
}

fun logMessage(message: String = "", flag: Boolean = true) {
    // No-op.
}
