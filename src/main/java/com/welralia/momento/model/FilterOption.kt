package com.welralia.momento.model

/**
 * analyticsName is private, so outside code reads only name, drawableId and selectedDrawableId.
 */
class FilterOption(
        val name: String,
        val drawableId: Int,
        val selectedDrawableId: Int,
        private val analyticsName: String
)
