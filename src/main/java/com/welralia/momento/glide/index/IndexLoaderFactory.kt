package com.welralia.momento.glide.index

import android.graphics.Bitmap
import com.d.a.c.c.n
import com.d.a.c.c.o
import com.d.a.c.c.r

class IndexLoaderFactory : o<String, Bitmap> {
    /**
     * Each call returns a new IndexLoader, which accepts no models.
     */
    override fun a(multiFactory: r): n<String, Bitmap> {
        return IndexLoader()
    }
}
