package com.welralia.momento.glide.cache

import android.graphics.Bitmap
import com.d.a.c.c.n
import com.d.a.c.k
import com.d.a.h.c_2

internal class FrameCacheLoader : n<String, Bitmap> {
    override fun a(
        model: String,
        width: Int,
        height: Int,
        options: k
    ): n.a_2<Bitmap>? {
        // The key is the whole model string, so width and height do not change it.
        val cacheKey = c_2(model)
        return n.a_2(cacheKey, FrameCacheFetcher(model))
    }

    override fun a(model: String): Boolean {
        // Only models starting with "frameIndex:" are handled.
        return model.startsWith("frameIndex:")
    }

}
