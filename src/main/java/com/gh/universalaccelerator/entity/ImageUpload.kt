/*
 * Holds an image's description, local path and URL, each defaulting to empty.
 */
package com.gh.universalaccelerator.entity

data class ImageUpload(
    var description: String? = "",
    var originPath: String? = "",
    var url: String? = ""
)
