/*
 * One video as a media set cached by its frames.
 */
package com.welralia.momento.model

import com.google.gson.annotations.SerializedName

data class VideoMoment(
    @SerializedName("videoKey") private val videoKey: String,
    @SerializedName("videoImage") val video: MediaStoreData,
    @SerializedName("metadata") var metadata: VideoMetadata,
    @Volatile @SerializedName("framekeys") var framesKeys: Map<Int, FrameKey>
) : MediaSet(videoKey, listOf(video)) {

    override fun getCacheKeys(): ArrayList<CacheKey> {
        return framesKeys.map { it.value }.toCollection(ArrayList())
    }
}
