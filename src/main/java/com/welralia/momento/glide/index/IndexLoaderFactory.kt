/*
 * Creates the IndexLoader that MomentoGlideModule registers; the loader keeps no state, so
 * teardown releases nothing.
 */
package com.welralia.momento.glide.index

import android.graphics.Bitmap
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory

class IndexLoaderFactory : ModelLoaderFactory<String, Bitmap> {
    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<String, Bitmap> {
        return IndexLoader()
    }

    override fun teardown() {
    }
}
