/*
 * Event pairing a package name with whether it was installed or uninstalled.
 */
package com.xyz.universalaccelerator.data

data class MessageEvent(
    val type: Type,
    val packageName: String) {
    enum class Type {
        INSTALL,
        UNINSTALL
    }
}
