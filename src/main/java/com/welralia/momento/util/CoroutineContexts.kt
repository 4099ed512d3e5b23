package com.welralia.momento.util

import kotlinx.coroutines.Dispatchers
import kotlin.coroutines.CoroutineContext

/**
 * The coroutine contexts the app runs its work on: file and network work on io(), bitmap decoding
 * on decode().
 */
class CoroutineContexts {
    fun io(): CoroutineContext = Dispatchers.IO

    fun decode(): CoroutineContext = Dispatchers.Default
}
