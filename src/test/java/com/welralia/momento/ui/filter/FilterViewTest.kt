/*
 * Checks, under Robolectric, that tapping a filter cell in FilterView hands that filter's entry to
 * the registered FilterCallback and leaves only that cell's name selected. The view is attached to
 * a real activity so its adapter binds holders. The main looper is drained after setChosen so the
 * initial choice of "None" is applied before the click.
 */
package com.welralia.momento.ui.filter

import android.app.Activity
import android.graphics.ColorMatrix
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FilterViewTest {

    @Test
    fun pickingAFilterReportsItAndSelectsOnlyItsName() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = FilterView(activity)
        activity.setContentView(view)
        var picked: Map.Entry<String, ColorMatrix>? = null
        view.filterCallback = object : FilterAdapter.FilterCallback {
            override fun onFilterPicked(filter: MutableMap.MutableEntry<String, ColorMatrix>, textView: TextView) {
                picked = filter
            }
        }
        view.setChosen("None")
        ShadowLooper.idleMainLooper()

        // The test expects position 1 to hold "Grayscale" and position 0 to be the chosen "None",
        // so the click should move the selection from the first name to the second.
        view.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // A fresh measure and layout pass follows the click, so the holders found below are the
        // ones laid out after it.
        view.measure(0, 0)
        view.layout(0, 0, 1000, 200)

        assertEquals("Grayscale", picked!!.key)
        val name = { position: Int -> (view.findViewHolderForAdapterPosition(position) as FilterAdapter.FilterHolder).name }
        assertTrue(name(1).isSelected)
        assertFalse(name(0).isSelected)
    }
}
