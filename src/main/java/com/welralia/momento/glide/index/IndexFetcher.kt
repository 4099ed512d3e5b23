/*
 * A Glide fetcher that reports its bitmaps as local data; its loadData only strips the
 * "frameIndex:" prefix from the model.
 */
package com.welralia.momento.glide.index

import android.graphics.Bitmap
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.data.DataFetcher

/**
 * Holds the model string that IndexLoader.buildLoadData passes in.
 */
class IndexFetcher(
    private val model: String
) : DataFetcher<Bitmap> {
    /**
     * The fetcher allocates nothing, so cleanup and cancel have nothing to undo.
     */
    override fun cleanup() {
    }

    override fun cancel() {
    }

    override fun getDataClass(): Class<Bitmap> {
        return Bitmap::class.java
    }

    override fun getDataSource(): DataSource {
        return DataSource.LOCAL
    }

    override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in Bitmap>) {
        // The callback is never invoked; the matching loader handles no models.
        model.removePrefix("frameIndex:")
    }

}
