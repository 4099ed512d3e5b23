/*
 * Groups media items under a key, dated by its first item.
 */
package com.welralia.momento.model

import com.google.gson.annotations.SerializedName

open class MediaSet(
        @SerializedName("Key") open val key: String,
        @SerializedName("Images") var images: List<MediaStoreData>
) {
    var dateTaken: Long = 0

    /**
     * Empty lists keep 0, and reassigning images later does not update dateTaken.
     */
    init {
        if (images.isNotEmpty()) {
            dateTaken = images[0].dateTaken
        }
    }


    open fun getCacheKeys(): ArrayList<CacheKey> {
        return images.toCollection(ArrayList())
    }

    companion object
}
