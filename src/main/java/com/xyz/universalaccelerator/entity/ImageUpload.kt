/*
 * Mutable holder for an image's description, origin path and URL.
 */
package com.xyz.universalaccelerator.entity

data class ImageUpload(
    var description: String? = "",
    var originPath: String? = "",
    var url: String? = ""
)
