package com.welralia.momento.glide.index

import android.graphics.Bitmap
import com.d.a.c.a.d_2
import com.d.a.c.a_2
import com.d.a.i_2

/**
 * Paired with IndexLoader. It holds nothing to release, so both cleanup overrides are empty.
 */
class IndexFetcher(
    private val model: String
) : d_2<Bitmap> {
    override fun b() {
    }

    override fun c() {
    }

    override fun a(): Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun d(): a_2 {
        return a_2.LOCAL
    }

    override fun a(priority: i_2, callback: d_2.a_2<in Bitmap>) {
        // The callback is never invoked; the matching loader handles no models.
        model.removePrefix("frameIndex:")
    }

}
