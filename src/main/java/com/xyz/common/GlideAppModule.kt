/*
 * Glide configuration applied app-wide: default request options, a crossfade transition, a disk
 * cache and a memory cache setting.
 */
package com.xyz.common

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.DecodeFormat
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.cache.ExternalPreferredCacheDiskCacheFactory
import com.bumptech.glide.load.engine.cache.MemoryCacheAdapter
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions

@GlideModule
class GlideAppModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        super.applyOptions(context, builder)
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 image takes
        // about 2 MB rather than 4 MB, at the cost of alpha.
        val requestOptions = RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .dontAnimate()
                .centerCrop()
        // MemoryCacheAdapter stores nothing, so repeat loads come from the disk cache, which
        // prefers external storage.
        builder.setDefaultRequestOptions(requestOptions)
                .setDefaultTransitionOptions(Drawable::class.java, DrawableTransitionOptions.withCrossFade())
                .setDiskCache(ExternalPreferredCacheDiskCacheFactory(context))
                //禁用内存缓存，缓存会造成内存提高过快的影响
                .setMemoryCache(MemoryCacheAdapter())
    }
}
