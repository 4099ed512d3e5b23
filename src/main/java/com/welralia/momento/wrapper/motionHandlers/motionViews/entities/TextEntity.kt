/*
 * Renders the layer's text into a bitmap using the layer's typeface, colour, size and background,
 * and renders it again on updateLayer. Placement uses the matrix inherited from MotionEntity.
 */
package com.welralia.momento.wrapper.motionHandlers.motionViews.entities

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import com.welralia.momento.wrapper.motionHandlers.motionViews.font.FontProvider
import com.welralia.momento.wrapper.motionHandlers.motionViews.vm.TextLayer

/**
 * A text drawn into a bitmap from its layer; call updateLayer after changing the layer. A new one
 * sits in the middle of the canvas.
 */
class TextEntity private constructor(
        override val layer: TextLayer, canvasWidth: Int, canvasHeight: Int, private val fontProvider: FontProvider, place: Boolean
) : MotionEntity(canvasWidth, canvasHeight) {

    constructor(layer: TextLayer, canvasWidth: Int, canvasHeight: Int, fontProvider: FontProvider) :
            this(layer, canvasWidth, canvasHeight, fontProvider, true)

    /** A copy of other with its own layer, at other's place. */
    constructor(other: TextEntity, fontProvider: FontProvider) :
            this(other.layer.copy(), other.canvasWidth, other.canvasHeight, fontProvider, false) {
        alpha = other.alpha
        animation = other.animation
    }

    var animation = 0
    /**
     * Initialised after the constructor properties, so render can use the layer and fontProvider;
     * the copy constructor's body runs after this line.
     */
    override var bitmap = render()
        private set

    init {
        // At scale 1, the bitmap is drawn at the size it was rendered.
        if (place) center(1f)
    }

    /** Size as the text seek bar gives it, on the 240 steps of the default size 27/240. */
    fun setSize(size: Int) {
        // Example: 27 gives 0.1125, which render turns into 121.5 px text on a canvas 1080 px
        // wide.
        layer.font.size = size / 240f
    }

    fun updateLayer() {
        bitmap = render()
    }

    private fun render(): Bitmap {
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = fontProvider.getTypeface(layer.font.name)
            color = layer.font.color
            // Never below 1 px, even when the size is 0.
            textSize = maxOf(layer.font.size * canvasWidth, 1f)
            textAlign = Paint.Align.CENTER
        }
        // Each newline starts a new line; an empty text still gives one empty line.
        val lines = layer.text.split('\n')
        val pad = paint.textSize / 4
        // At least one text size wide, plus a pad of a quarter text size on each side, so an empty
        // text still gets a visible box.
        val width = maxOf(lines.maxOf { paint.measureText(it) }, paint.textSize) + 2 * pad
        val height = paint.fontSpacing * lines.size + 2 * pad
        // createBitmap rejects zero sizes, hence the floor of 1 pixel.
        val result = Bitmap.createBitmap(maxOf(width.toInt(), 1), maxOf(height.toInt(), 1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        canvas.drawColor(layer.font.backgroundColor)
        // ascent is negative, so pad - ascent puts the top of the first line at pad; with centred
        // alignment, x is the middle of the bitmap.
        lines.forEachIndexed { i, line -> canvas.drawText(line, width / 2, pad - paint.ascent() + i * paint.fontSpacing, paint) }
        return result
    }
}
