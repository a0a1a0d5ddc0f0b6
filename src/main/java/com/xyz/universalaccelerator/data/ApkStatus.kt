/*
 * Enumerates an APK's install and download states; AppInfo starts each app at UNKNOWN.
 */
package com.xyz.universalaccelerator.data

enum class ApkStatus {
  UNKNOWN, INSTALLED, DOWNLOADED, PAUSED, DOWNLOADING, WAITINGWIFI, QUEUED
}
