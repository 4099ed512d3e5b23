/*
 * Checks that Debouncer, built on a view attached to an activity, runs its callback once, a full
 * delay after the latest schedule, and not at all after cancel. Time is moved only by stepping the
 * paused main looper in explicit amounts.
 */
package com.welralia.momento.util

import android.app.Activity
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit.MILLISECONDS

@RunWith(RobolectricTestRunner::class)
class DebouncerTest {

    @Test
    fun firesOnceAfterTheLatestScheduleAndNotAfterCancel() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val view = View(activity)
        activity.setContentView(view)
        var fired = 0
        val debouncer = Debouncer(view)
        debouncer.setCallback(object : Debouncer.Callback {
            override fun onTimeout() {
                fired++
            }
        })
        debouncer.setDelay(100)

        debouncer.schedule()
        ShadowLooper.idleMainLooper(60, MILLISECONDS)
        // Scheduling again at 60 ms restarts the 100 ms wait, so nothing has fired at 159 ms and
        // the callback runs at 160 ms.
        debouncer.schedule()
        ShadowLooper.idleMainLooper(99, MILLISECONDS)
        assertEquals(0, fired)
        ShadowLooper.idleMainLooper(1, MILLISECONDS)
        assertEquals(1, fired)

        debouncer.schedule()
        // Cancelling straight after scheduling means nothing runs, even 500 ms later.
        debouncer.cancel()
        ShadowLooper.idleMainLooper(500, MILLISECONDS)
        assertEquals(1, fired)
    }
}
