/*
 * Callbacks reporting a download's total size, progress, speed and status.
 */
package com.xyz.universalaccelerator.download

import com.xyz.universalaccelerator.data.ApkStatus

interface DownloadListener {
    fun onSizeChanged(size: Long)
    fun onProgress(progress: Float)
    fun onSpeedChanged(speed: Float)
    fun onStatusChanged(status: ApkStatus)
}
