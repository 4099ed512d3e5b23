/*
 * Draws, outlines and hit-tests a bitmap through one matrix built from its layer, so all three
 * agree on where the entity is and how it is turned.
 */
package com.welralia.momento.wrapper.motionHandlers.motionViews.entities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import com.welralia.momento.wrapper.motionHandlers.motionViews.vm.Layer

/**
 * A bitmap placed on a view of canvasWidth x canvasHeight by its layer's centre, scale and
 * rotation.
 */
abstract class MotionEntity(val canvasWidth: Int, val canvasHeight: Int) {
    abstract val layer: Layer
    abstract val bitmap: Bitmap
    /**
     * Set on the shared paint at each draw, from 0 (transparent) to 255 (opaque).
     */
    var alpha = 255

    /** Puts the entity in the middle of its canvas at the given scale. */
    protected fun center(scale: Float) {
        layer.x = canvasWidth / 2f
        layer.y = canvasHeight / 2f
        layer.scale = scale
    }

    /**
     * Moves the bitmap's centre to the origin, scales and rotates it about that point, then moves
     * it to layer.x and layer.y, which is why the layer holds the centre and not a corner.
     */
    private fun matrix() = Matrix().apply {
        setTranslate(-bitmap.width / 2f, -bitmap.height / 2f)
        postScale(layer.scale, layer.scale)
        postRotate(layer.rotation)
        postTranslate(layer.x, layer.y)
    }

    fun draw(canvas: Canvas, paint: Paint) {
        paint.alpha = alpha
        canvas.drawBitmap(bitmap, matrix(), paint)
    }

    fun outline(): Path {
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        val p = floatArrayOf(0f, 0f, w, 0f, w, h, 0f, h)
        // Maps the four corners, so the outline follows both rotation and scale.
        matrix().mapPoints(p)
        return Path().apply {
            moveTo(p[0], p[1]); lineTo(p[2], p[3]); lineTo(p[4], p[5]); lineTo(p[6], p[7]); close()
        }
    }

    fun contains(x: Float, y: Float): Boolean {
        val inverse = Matrix()
        // A matrix with zero scale cannot be inverted, and such an entity never counts as touched.
        if (!matrix().invert(inverse)) return false
        val p = floatArrayOf(x, y)
        // Maps the touch point back into bitmap pixels, where the test becomes a plain rectangle
        // check.
        inverse.mapPoints(p)
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.width && p[1] <= bitmap.height
    }
}
