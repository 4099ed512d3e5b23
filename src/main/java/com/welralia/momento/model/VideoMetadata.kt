/*
 * Video settings: rate defaults to 24, rotation to 0; maxFrames stays mutable.
 */
package com.welralia.momento.model

data class VideoMetadata(
        val rate: Int = 24,
        val rotation: Int = 0,
        var maxFrames: Int = 0
)
