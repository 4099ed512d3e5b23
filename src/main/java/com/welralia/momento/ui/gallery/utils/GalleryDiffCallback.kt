/*
 * Tells DiffUtil how the gallery list changed: sizes come from the two lists, identity from each
 * MediaSet's key, and content equality from its images.
 */
package com.welralia.momento.ui.gallery.utils

import android.support.v7.util.DiffUtil
import com.welralia.momento.model.MediaSet

/**
 * Compares the old and new gallery lists by item key.
 */
class GalleryDiffCallback(
        private val newGallery: List<MediaSet>,
        private val oldGallery: List<MediaSet>
) : DiffUtil.Callback() {

    override fun getNewListSize(): Int {
        return newGallery.size
    }

    override fun getOldListSize(): Int {
        return oldGallery.size
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldGallery[oldItemPosition].key == newGallery[newItemPosition].key
    }

    /**
     * Content equality rests on images alone, so for items with the same key, equal images mean
     * DiffUtil reports no change for that item.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldGallery[oldItemPosition].images == newGallery[newItemPosition].images
    }

}
