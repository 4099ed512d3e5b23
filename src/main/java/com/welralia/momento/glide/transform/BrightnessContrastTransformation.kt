/*
 * Applies a ColorMatrix to a frame by drawing it through a color filter onto a new bitmap of the
 * same size and config. The input is returned unchanged when the matrix has no array or equals the
 * filter catalog's noFilter matrix. The catalog is fetched through Injector on each transform.
 */
package com.welralia.momento.glide.transform

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.welralia.momento.analytics2.Injector
import java.security.MessageDigest
import java.util.Arrays

class BrightnessContrastTransformation(private val filter : ColorMatrix) : BitmapTransformation() {
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A filter equal to the catalog's no-op filter leaves the frame untouched.
        if(filter.array != null && !Arrays.equals(filter.array, Injector.get().filters().noFilter.array)) {
            // Cloning the array means later edits to the caller's matrix cannot change this
            // drawing.
            val matrixCopy = ColorMatrix(filter.array.clone())

            val resultBitmap = Bitmap.createBitmap(
                toTransform.width,
                toTransform.height,
                toTransform.config
            )

            val canvas = Canvas(resultBitmap)
            val paint = Paint()
            val colorFilter = ColorMatrixColorFilter(matrixCopy)
            paint.colorFilter = colorFilter
            canvas.drawBitmap(toTransform, 0f, 0f, paint)
            return resultBitmap
        } else{
            return toTransform
        }
    }
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // The key is built from the filter's string form, so cached results are told apart only as
        // far as that string differs.
        val string = "BrightnessContrastTransform transformation:$filter"
        messageDigest.update(string.toByteArray())
    }
}
