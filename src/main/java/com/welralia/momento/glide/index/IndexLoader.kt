/*
 * Builds Glide load data for String models with a key that adds the requested size, but reports
 * that it handles no model, so Glide never selects it.
 */
package com.welralia.momento.glide.index

import android.graphics.Bitmap
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.signature.ObjectKey

class IndexLoader : ModelLoader<String, Bitmap> {
    override fun buildLoadData(
        model: String,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<Bitmap>? {
        // For "frameIndex:7" requested at 200 by 300, the key is "frameIndex:7200300".
        val key = model + width.toString() + height.toString()
        val cacheKey = ObjectKey(key)
        return ModelLoader.LoadData(cacheKey, IndexFetcher(model))
    }

    override fun handles(model: String): Boolean {
        return false
    }

}
