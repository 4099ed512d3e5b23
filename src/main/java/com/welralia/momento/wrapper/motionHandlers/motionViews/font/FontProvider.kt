/*
 * Caches one typeface per font name and loads it from assets the first time that name is asked
 * for.
 */
package com.welralia.momento.wrapper.motionHandlers.motionViews.font

import android.content.res.Resources
import android.graphics.Typeface

/**
 * Typefaces by font file name, read once each from assets/fonts; a missing file gives the default
 * typeface.
 */
class FontProvider(private val resources: Resources) {
    private val typefaces = mutableMapOf<String, Typeface>()

    /**
     * A failed load caches Typeface.DEFAULT, so a missing file is not tried again.
     */
    fun getTypeface(name: String): Typeface = typefaces.getOrPut(name) {
        try {
            Typeface.createFromAsset(resources.assets, "fonts/$name")
        } catch (e: RuntimeException) {
            Typeface.DEFAULT
        }
    }
}
