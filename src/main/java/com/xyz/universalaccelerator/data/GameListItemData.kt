/*
 * Mutable list-row holder whose four fields are all nullable and default to null.
 */
package com.xyz.universalaccelerator.data

data class GameListItemData(
    var localApp: AppInfo? = null,
    var onLineApp:DownloadEntity? = null,
    var title: String? = null,
    var banner: List<Banner>? = null,
)
