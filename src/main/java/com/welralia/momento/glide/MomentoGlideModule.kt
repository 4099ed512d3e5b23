/*
 * Configures the app's Glide instance with an internal-cache disk cache of 2L shl 30 =
 * 2,147,483,648 bytes. It also registers two String-to-Bitmap model loaders ahead of Glide's
 * built-in ones.
 */
package com.welralia.momento.glide

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory
import com.bumptech.glide.module.AppGlideModule
import com.welralia.momento.glide.cache.FrameCacheLoaderFactory
import com.welralia.momento.glide.index.IndexLoaderFactory

@GlideModule
internal class MomentoGlideModule : AppGlideModule() {
    override fun applyOptions(context: Context, builder: GlideBuilder) {
        builder.setDiskCache(InternalCacheDiskCacheFactory(context, 2L shl 30))
    }

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.prepend(String::class.java, Bitmap::class.java, FrameCacheLoaderFactory())
        // prepend puts each factory at the front, so IndexLoaderFactory ends up before
        // FrameCacheLoaderFactory; because IndexLoader handles no model, "frameIndex:" strings
        // still reach FrameCacheLoader.
        registry.prepend(String::class.java, Bitmap::class.java, IndexLoaderFactory())
    }
}
