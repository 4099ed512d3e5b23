package com.welralia.momento.glide.index

import android.graphics.Bitmap
import com.d.a.c.c.n
import com.d.a.c.k
import com.d.a.h.c_2

class IndexLoader : n<String, Bitmap> {
    override fun a(
        model: String,
        width: Int,
        height: Int,
        options: k
    ): n.a_2<Bitmap>? {
        // Width and height are appended without a separator: "m" at 100x200 gives "m100200".
        val keyBuilder = model + width.toString() + height.toString()
        val cacheKey = c_2(keyBuilder)
        return n.a_2(cacheKey, IndexFetcher(model))
    }

    override fun a(model: String): Boolean {
        // This is false for every model, so this loader is never chosen.
        return false
    }

}
