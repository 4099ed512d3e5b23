package com.welralia.momento.util

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.Size

object BitmapUtil {
    val drawableRenderer = DrawableRenderer()

    /**
     * Draws a drawable into a new bitmap of the target size.
     */
    class DrawableRenderer {
        fun render(drawable: Drawable, targetSize: Size): Bitmap {
            val bitmap = Bitmap.createBitmap(targetSize.width, targetSize.height, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, targetSize.width, targetSize.height)
            drawable.draw(Canvas(bitmap))
            return bitmap
        }
    }
}
