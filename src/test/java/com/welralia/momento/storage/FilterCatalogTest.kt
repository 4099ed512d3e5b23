/*
 * Builds a catalog directly, with no app component, and checks its first entry.
 */
package com.welralia.momento.storage

import android.graphics.ColorMatrix
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FilterCatalogTest {

    @Test
    fun firstFilterIsNoneTheIdentityHeldAsNoFilter() {
        val catalog = FilterCatalog()
        val first = catalog.filtersPack.entries.first()

        assertEquals("None", first.key)
        assertSame(catalog.noFilter, first.value)
        // A fresh ColorMatrix is the identity, so equal arrays at zero tolerance show that
        // noFilter changes no colour.
        assertArrayEquals(ColorMatrix().array, catalog.noFilter.array, 0f)
    }
}
