/*
 * An event's type tag plus a payload, which is null for plain posts.
 */
package com.gh.zqzs.common.rxbus

class RxEvent<out T>(val type: Type, val data: T) {

    enum class Type {
        ACTION_PACKAGE_ADDED, ACTION_PACKAGE_REMOVED, ACTION_PACKAGE_REPLACED,
        ACTION_DOWNLOAD_LIST_CHANGED, ACTION_UPDATE_DOWNLOAD_SIZE
    }
}
