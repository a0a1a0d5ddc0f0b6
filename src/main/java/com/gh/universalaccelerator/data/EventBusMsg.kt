/*
 * A message with a string type tag and an optional payload t; the constants list known tags.
 */
package com.gh.universalaccelerator.data

class EventBusMsg<T>(
    var mType: String
) {
    var t: T? = null

    companion object {

        const val APK_DELETE = "apk_delete"

        const val AUTO_INSTALL = "auto_install"

        const val AUTO_REPACK_NEXT_ONE = "auto_repack_next_one"

        const val NO_BACKUP = "no_backup"
    }
}
