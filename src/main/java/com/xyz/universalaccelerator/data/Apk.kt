/*
 * Holds one downloadable APK entry as Gson reads it from JSON, renaming the "package" and
 * "game_id" keys; absent keys keep empty-string defaults.
 */
package com.xyz.universalaccelerator.data

import com.google.gson.annotations.SerializedName

data class Apk(
  @SerializedName("package")
  var packageName: String = "",
  var name: String = "",
  var url: String = "",
  @SerializedName("game_id")
  var gameId: String = "",
  var icon: String = "",
  var size: String = ""
)
