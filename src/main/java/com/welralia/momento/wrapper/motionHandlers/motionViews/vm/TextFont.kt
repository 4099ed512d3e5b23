/*
 * Stores a text's font name, colours, size and colour-option id, and copies them field by field.
 */
package com.welralia.momento.wrapper.motionHandlers.motionViews.vm

import android.graphics.Color

/**
 * A text's look. name is the font file as StyleCatalog names it; size is the text height as a
 * fraction of the view width; id is the packed value of the chosen colour option.
 */
class TextFont {
    var name = ""
    var color = Color.WHITE
        private set
    var backgroundColor = Color.TRANSPARENT
    var size = 0f
    var id = 0
    /**
     * Returns name under another name.
     */
    val typeface: String
        get() = name

    /**
     * Sets both the drawn colour and id to the same packed value.
     */
    fun setColor(argb: Int) {
        color = argb
        id = argb
    }

    /**
     * Sets only the drawn colour and leaves id as it was.
     */
    fun setColor(red: Int, green: Int, blue: Int) {
        color = Color.rgb(red, green, blue)
    }

    fun copy() = TextFont().also {
        it.name = name; it.color = color; it.backgroundColor = backgroundColor; it.size = size; it.id = id
    }
}
