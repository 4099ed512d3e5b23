/*
 * Routes strings that start with "frameIndex:" to a FrameCacheFetcher and keys Glide's caches on
 * the full model string.
 */
package com.welralia.momento.glide.cache

import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey

internal class FrameCacheLoader : ModelLoader<String, Bitmap> {
    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Bitmap>? {
        // The key ignores width and height, so every requested size of one frame shares a cache
        // entry.
        val cacheKey = ObjectKey(model)
        return ModelLoader.LoadData(cacheKey, FrameCacheFetcher(model))
    }

    override fun handles(model: String): Boolean {
        return model.startsWith("frameIndex:")
    }

}
