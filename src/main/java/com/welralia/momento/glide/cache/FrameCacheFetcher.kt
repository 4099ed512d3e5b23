package com.welralia.momento.glide.cache

import android.graphics.Bitmap
import com.d.a.c.a.d_2
import com.d.a.c.a_2
import com.d.a.i_2
import com.welralia.momento.analytics2.Injector
import java.util.NoSuchElementException

class FrameCacheFetcher(
    private val model: String
) : d_2<Bitmap> {

    /**
     * Looked up when the fetcher is built, so the application component must already exist.
     */
    private val framesCache = Injector.get().framesCache

    override fun c() {
    }

    override fun b() {
    }

    override fun a(): Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun a(priority: i_2, callback: d_2.a_2<in Bitmap>) {
        val strippedModel = model.removePrefix("frameIndex:")
        // The key is the String hashCode of the model without its prefix, so models with equal
        // hashes read the same frame.
        val bitmapHashKey = strippedModel.hashCode().toString()
        if(framesCache.hasFrame(bitmapHashKey)) {
            callback.a(framesCache.getFrame(bitmapHashKey))
        }
        else {
            // A missing frame goes to the callback as a failure rather than being thrown.
            callback.a(NoSuchElementException("No bitmap with the key " +  strippedModel + " was found!"))
        }
    }

    override fun d(): a_2 {
        return a_2.LOCAL
    }

}
