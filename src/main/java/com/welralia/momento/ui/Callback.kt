package com.welralia.momento.ui

/**
 * Base of the screens' presenter contracts. onResult runs when the screen comes back to the front
 * (CreateActivity's onResume); attach readies a presenter for its view. Both do nothing unless
 * the presenter overrides them.
 */
interface Callback {

    fun onResult() {}

    fun attach() {}
}
