package com.welralia.momento.model

/**
 * analyticsName is private, so outside code reads only name, intensity and order.
 */
class FilterOption(
        val name: String,
        val intensity: Int,
        val order: Int,
        private val analyticsName: String
)
