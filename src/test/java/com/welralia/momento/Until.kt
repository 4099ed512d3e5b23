/*
 * done is checked before any step, so a condition that already holds returns at once; each pass
 * gives the main looper 20 ms and background threads 5 ms of real time.
 */
package com.welralia.momento

import org.junit.Assert.fail
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Runs the paused main looper in small steps, letting background loads finish, until done()
 * holds; fails with what after a minute.
 */
fun until(what: String, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 60000
    while (!done()) {
        if (System.currentTimeMillis() > deadline) fail(what)
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
        Thread.sleep(5)
    }
}
