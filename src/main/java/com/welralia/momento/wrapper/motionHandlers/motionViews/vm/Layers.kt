/*
 * Holds where an entity sits and, for text, what it says and the font it uses.
 */
package com.welralia.momento.wrapper.motionHandlers.motionViews.vm

/**
 * Where an entity sits on its view: its centre in view pixels, its scale and its rotation in
 * degrees.
 */
open class Layer {
    var x = 0f
    var y = 0f
    var scale = 1f
    var rotation = 0f

    /**
     * Copies placement only; text and font stay as they were.
     */
    fun copyPlacement(from: Layer) {
        x = from.x; y = from.y; scale = from.scale; rotation = from.rotation
    }
}

class ImageLayer : Layer()

class TextLayer : Layer() {
    var text = ""
    var font = TextFont()

    /**
     * The font is copied too, so editing the copy leaves the original's look unchanged.
     */
    fun copy() = TextLayer().also { it.copyPlacement(this); it.text = text; it.font = font.copy() }
}
