/*
 * Mutable list-row holder pairing task info, download entity and title, each defaulting to null.
 */
package com.xyz.universalaccelerator.data

data class TaskListItemData(
    var taskInfo: TaskInfo? = null,
    var downloadEntity: DownloadEntity? = null,
    var title: String? = null,
)
