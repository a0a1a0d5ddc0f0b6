package com.xyz.common

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.DrawableRes

/**
 * Image loading on Glide (through GlideApp), and the one bitmap conversion the app needs.
 */
object ImageHelper {

    fun loadDrawable(context: Context, @DrawableRes resId: Int, imageView: ImageView) {
        GlideApp.with(context).load(resId).into(imageView)
    }

    fun loadImage(context: Context, uri: Uri, imageView: ImageView) {
        GlideApp.with(context).load(uri).into(imageView)
    }

    fun loadImage(context: Context, url: String?, imageView: ImageView) {
        GlideApp.with(context).load(url).into(imageView)
    }

    fun loadIcon(context: Context, url: String?, imageView: ImageView) {
        GlideApp.with(context).load(url).into(imageView)
    }

    @JvmStatic
    fun drawableToBitmap(drawable: Drawable): Bitmap {
        if (drawable is BitmapDrawable && drawable.bitmap != null) return drawable.bitmap
        val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else 1
        val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else 1
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
