/*
 * Pairs a string type tag with an optional payload t, null until set.
 */
package com.xyz.universalaccelerator.data

class EventBusMsg<T>(var mType: String) {

    var t: T? = null
    companion object {
        const val APK_DELETE = "apk_delete"
        const val AUTO_INSTALL = "auto_install"
        const val NO_BACKUP = "no_backup"
    }


}
