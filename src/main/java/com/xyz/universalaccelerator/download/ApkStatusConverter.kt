/*
 * Maps ApkStatus to the integer codes Room stores and back again. The two functions must stay in
 * step, and no status uses code 5.
 */
package com.xyz.universalaccelerator.download

import androidx.room.TypeConverter
import com.xyz.universalaccelerator.data.ApkStatus
import com.xyz.universalaccelerator.data.ApkStatus.*

class ApkStatusConverter {
    @TypeConverter
    fun toStatusCode(status: ApkStatus) = when (status) {
        ApkStatus.UNKNOWN -> 0
        ApkStatus.DOWNLOADING -> 1
        ApkStatus.PAUSED -> 2
        ApkStatus.INSTALLED -> 3
        ApkStatus.DOWNLOADED -> 4
        ApkStatus.WAITINGWIFI -> 6
        ApkStatus.QUEUED -> 7
    }


    @TypeConverter
    fun toApkStatus(code: Int) = when (code) {
        1 -> DOWNLOADING
        2 -> PAUSED
        3 -> INSTALLED
        4 -> DOWNLOADED
        6 -> WAITINGWIFI
        7 -> QUEUED
        else -> UNKNOWN
    }


}
