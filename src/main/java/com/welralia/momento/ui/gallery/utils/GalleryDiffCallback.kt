package com.welralia.momento.ui.gallery.utils

import android.support.v7.f.c_2
import com.welralia.momento.model.MediaSet

/**
 * Compares the old and new gallery lists by item key.
 */
class GalleryDiffCallback(
        private val newGallery: List<MediaSet>,
        private val oldGallery: List<MediaSet>
) : c_2.a_2() {

    override fun b(): Int {
        return newGallery.size
    }

    override fun a(): Int {
        return oldGallery.size
    }

    /**
     * Positions index the old and new lists respectively; two items match only when their keys are
     * equal.
     */
    override fun a(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldGallery[oldItemPosition].key == newGallery[newItemPosition].key
    }

    override fun b(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldGallery.size == newGallery.size
    }

}
