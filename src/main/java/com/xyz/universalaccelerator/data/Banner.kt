/*
 * Describes one banner that Gson reads from JSON, mapping the snake_case keys image_url and
 * link_type onto properties.
 */
package com.xyz.universalaccelerator.data

import com.google.gson.annotations.SerializedName

data class Banner(
  @SerializedName("image_url")
  val imageUrl: String = "",
  @SerializedName("link_type")
  val linkType: String = "",
  val link: String = ""
)
