package com.welralia.momento.wrapper.cache

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import com.bumptech.glide.disklrucache.DiskLruCache
import java.io.File
import java.io.FileOutputStream

/**
 * Frames kept on disk in cacheDir/<name>, compressed as given; the oldest go once the size is
 * passed.
 */
class FramesCache(
    context: Context,
    name: String,
    size: Int,
    private val format: Bitmap.CompressFormat,
    private val quality: Int
) {
    private val cache = DiskLruCache.open(File(context.cacheDir, name), 1, 1, size.toLong())

    fun put(key: String, frame: Bitmap) {
        // A key being written elsewhere is left to that writer.
        val editor = cache.edit(key) ?: return
        try {
            FileOutputStream(editor.getFile(0)).use { frame.compress(format, quality, it) }
            editor.commit()
        } finally {
            editor.abortUnlessCommitted()
        }
    }

    fun contains(key: String): Boolean = cache.get(key) != null

    fun hasFrame(key: String): Boolean = contains(key)

    fun getFrame(key: String): Bitmap? = cache.get(key)?.let { BitmapFactory.decodeFile(it.getFile(0).path) }
}
