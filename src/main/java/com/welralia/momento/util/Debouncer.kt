package com.welralia.momento.util

import android.view.View

/**
 * A timer posted on a view: schedule runs the callback's onTimeout once, delay milliseconds later,
 * replacing any timeout still pending; cancel drops the pending one.
 */
class Debouncer(private val view: View) {

    interface Callback {
        fun onTimeout()
    }

    private var delay = 200L
    private var callback: Callback? = null
    private val timeout = Runnable { callback?.onTimeout() }

    fun setDelay(delay: Int) {
        this.delay = delay.toLong()
    }

    fun setCallback(callback: Callback) {
        this.callback = callback
    }

    fun schedule() {
        view.removeCallbacks(timeout)
        view.postDelayed(timeout, delay)
    }

    fun cancel() {
        view.removeCallbacks(timeout)
    }
}
