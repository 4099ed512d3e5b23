/*
 * Hands out the application's component, which exists only after MomentoApplication.onCreate has
 * assigned it.
 */
package com.welralia.momento.analytics2

import com.welralia.momento.app.MomentoApplication

class Injector {
    companion object {
        fun get(): AppComponent {
            return MomentoApplication.INSTANCE.component
        }
    }
}
