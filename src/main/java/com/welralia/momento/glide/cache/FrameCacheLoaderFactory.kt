/*
 * Creates the FrameCacheLoader that MomentoGlideModule registers; the loader keeps no state, so
 * teardown has nothing to release.
 */
package com.welralia.momento.glide.cache

import android.graphics.Bitmap
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

internal class FrameCacheLoaderFactory : ModelLoaderFactory<String, Bitmap> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, Bitmap> {
        return FrameCacheLoader()
    }

    override fun teardown() {
    }
}
