package com.welralia.momento.glide.cache

import android.graphics.Bitmap
import com.d.a.c.c.n
import com.d.a.c.c.o
import com.d.a.c.c.r

internal class FrameCacheLoaderFactory : o<String, Bitmap> {
    /**
     * Each call returns a new loader, which holds no state.
     */
    override fun a(multiFactory: r): n<String, Bitmap> {
        return FrameCacheLoader()
    }
}
