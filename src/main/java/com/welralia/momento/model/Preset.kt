package com.welralia.momento.model

/**
 * Plain holder with no checks, so zero or negative values pass unchanged.
 */
class Preset(
        private val name: String,
        val duration: Int,
        val fps: Int,
        val quality: Int,
        val width: Int,
        val height: Int,
        val bitrate: Int
)
