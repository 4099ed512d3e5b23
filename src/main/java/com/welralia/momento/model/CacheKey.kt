/*
 * Contract for objects that supply a string identifying them as cache entries.
 */
package com.welralia.momento.model

interface CacheKey {
    fun key(): String
}
