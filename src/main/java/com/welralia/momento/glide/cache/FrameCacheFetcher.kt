/*
 * Supplies Glide with a bitmap already held in the app's FramesCache, looked up by a key derived
 * from the model string; FrameCacheLoader creates one fetcher per request.
 */
package com.welralia.momento.glide.cache

import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher
import com.welralia.momento.analytics2.Injector
import java.util.NoSuchElementException

class FrameCacheFetcher(
    private val model: String
) : DataFetcher<Bitmap> {

    /**
     * Resolved when the fetcher is constructed, so the application component must already exist by
     * then.
     */
    private val framesCache = Injector.get().framesCache

    override fun cancel() {
    }

    override fun cleanup() {
    }

    override fun getDataClass(): Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        val strippedModel = model.removePrefix("frameIndex:")
        // The key is the hash of the model without its prefix: "frameIndex:abc" becomes "abc",
        // whose hashCode is 96354, giving the key "96354".
        val bitmapHashKey = strippedModel.hashCode().toString()
        if(framesCache.hasFrame(bitmapHashKey)) {
            callback.onDataReady(framesCache.getFrame(bitmapHashKey))
        }
        else {
            callback.onLoadFailed(NoSuchElementException("No bitmap with the key " +  strippedModel + " was found!"))
        }
    }

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

}
