/*
 * Pairs a package name with whether it was installed or uninstalled.
 */
package com.gh.universalaccelerator.data

data class MessageEvent(val type: MessageEvent.Type, val packageName: String) {
    enum class Type {
        INSTALL, UNINSTALL
    }
}
