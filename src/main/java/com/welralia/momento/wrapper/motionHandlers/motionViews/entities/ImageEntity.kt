/*
 * Wraps a bitmap as a movable entity. A new one is centred at a scale that fits the canvas, while
 * a copy takes the other entity's placement and alpha without being centred again.
 */
package com.welralia.momento.wrapper.motionHandlers.motionViews.entities

import android.graphics.Bitmap
import com.welralia.momento.wrapper.motionHandlers.motionViews.vm.ImageLayer

/**
 * An image (a sticker); a new one sits in the middle with its longer side half the canvas's
 * shorter side.
 */
class ImageEntity private constructor(
        override val layer: ImageLayer, override val bitmap: Bitmap, canvasWidth: Int, canvasHeight: Int, place: Boolean
) : MotionEntity(canvasWidth, canvasHeight) {

    constructor(layer: ImageLayer, bitmap: Bitmap, canvasWidth: Int, canvasHeight: Int) :
            this(layer, bitmap, canvasWidth, canvasHeight, true)

    /** A copy of other, at other's place, sharing its bitmap. */
    constructor(other: ImageEntity) :
            this(ImageLayer().also { it.copyPlacement(other.layer) }, other.bitmap, other.canvasWidth, other.canvasHeight, false) {
        alpha = other.alpha
    }

    init {
        // Example: on a 1080x1920 canvas, a 400x300 bitmap gets 1080 / 2 / 400 = 1.35, so its 400
        // px side is drawn 540 px long.
        if (place) center(minOf(canvasWidth, canvasHeight) / 2f / maxOf(bitmap.width, bitmap.height))
    }
}
