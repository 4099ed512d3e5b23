/*
 * Identifies one video frame at one size by a string key.
 */
package com.welralia.momento.model

import com.bumptech.glide.signature.ObjectKey

data class FrameKey(
        private val videoPath: String,
        private val frameIndex: Int,
        private var objectKey: ObjectKey,
        private val width: Int,
        private val height: Int
) : CacheKey {

    override fun key(): String {
        // Slashes become underscores and objectKey is omitted, so "/a/v.mp4", frame 3, 100x200
        // gives frameIndex:3:_a_v.mp4:100:200.
        return "frameIndex:$frameIndex:${videoPath.replace("/", "_")}:$width:$height"
    }
}
