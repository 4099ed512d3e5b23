/*
 * Checks RangeSlider's touch handling on a 220-wide slider with 10 ticks (indices 0 to 10). A drag
 * moves the thumb nearest the touch and reports each index change to the listener, and going past
 * the end clamps to the last tick. setThumbIndices never leaves left above right.
 */
package com.welralia.momento.ui.trim.rangeBar

import android.view.MotionEvent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RangeSliderTest {

    @Test
    fun dragMovesTheNearestThumbReportsItAndKeepsLeftAtMostRight() {
        // At density 1 the thumbs' radius is 10, so on a 220 wide slider tick i sits at x = 10 + 20i.
        val slider = RangeSlider(RuntimeEnvironment.getApplication())
        slider.layout(0, 0, 220, 40)
        slider.setTickCount(10)
        val reports = mutableListOf<Pair<Int, Int>>()
        slider.setRangeChangeListener(object : RangeSlider.RangeChangeListener {
            override fun onRangeChanged(slider: RangeSlider, left: Int, right: Int) {
                reports.add(Pair(left, right))
            }
        })

        // x = 50 is tick 2, nearer the left thumb at tick 0 than the right at tick 10, so the left
        // thumb jumps there and (2, 10) is reported.
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50f, 20f, 0))
        // x = 150 is tick 7, reported as (7, 10).
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150f, 20f, 0))
        // x = 300 is past tick 10 at x = 210, so the left thumb clamps to 10 and meets the right
        // thumb; ACTION_UP at the same spot adds no report.
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 300f, 20f, 0))
        slider.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300f, 20f, 0))

        assertEquals(listOf(Pair(2, 10), Pair(7, 10), Pair(10, 10)), reports)
        // Asking for left 6 and right 3 ends with both at 3.
        slider.setThumbIndices(6, 3)
        assertEquals(Pair(3, 3), Pair(slider.leftIndex, slider.rightIndex))
    }
}
