/*
 * Color preset: two icons, a packed argb and separate red, green, blue.
 */
package com.welralia.momento.model

class Preset(
        private val name: String,
        val drawableId: Int,
        val selectedDrawableId: Int,
        val argb: Int,
        val red: Int,
        val green: Int,
        val blue: Int
)
