/*
 * Lets DiffUtil compare two gallery lists: rows match by uri, and matched rows count as unchanged
 * when equals holds, so only changed rows are rebound.
 */
package com.welralia.momento.ui.create.adapter

import android.support.v7.util.DiffUtil
import com.welralia.momento.model.MediaStoreData

/**
 * Takes the new list first; passing the old list first would reverse every reported insert and
 * removal.
 */
class GalleryDiffCallback(private val newGallery: List<MediaStoreData>,
                          private val oldGallery: List<MediaStoreData>) : DiffUtil.Callback() {

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldGallery[oldItemPosition].uri == newGallery[newItemPosition].uri
    }

    override fun getOldListSize(): Int {
        return oldGallery.size
    }

    override fun getNewListSize(): Int {
        return newGallery.size
    }

    /**
     * Matched items are the same when all their fields are equal.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

        return oldGallery[oldItemPosition] == newGallery[newItemPosition]
    }


}
