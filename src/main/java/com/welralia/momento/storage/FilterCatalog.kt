package com.welralia.momento.storage

import android.graphics.ColorMatrix

/**
 * The editor's colour filters by name, in the order they are offered. "None" is the identity
 * matrix, also held as noFilter.
 */
class FilterCatalog {

    val noFilter = ColorMatrix()

    val filtersPack: MutableMap<String, ColorMatrix> = linkedMapOf(
            "None" to noFilter,
            "Grayscale" to ColorMatrix().apply { setSaturation(0f) },
            "Sepia" to ColorMatrix(floatArrayOf(
                    0.393f, 0.769f, 0.189f, 0f, 0f,
                    0.349f, 0.686f, 0.168f, 0f, 0f,
                    0.272f, 0.534f, 0.131f, 0f, 0f,
                    0f, 0f, 0f, 1f, 0f)),
            "Invert" to ColorMatrix(floatArrayOf(
                    -1f, 0f, 0f, 0f, 255f,
                    0f, -1f, 0f, 0f, 255f,
                    0f, 0f, -1f, 0f, 255f,
                    0f, 0f, 0f, 1f, 0f)),
            "Warm" to ColorMatrix().apply { setScale(1.1f, 1f, 0.85f, 1f) },
            "Cool" to ColorMatrix().apply { setScale(0.85f, 1f, 1.1f, 1f) }
    )

    /** A new identity matrix, for a caller to change. */
    fun newMatrix() = ColorMatrix()
}
