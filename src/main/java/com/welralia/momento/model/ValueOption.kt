/*
 * Named option carrying an integer value alongside its labels.
 */
package com.welralia.momento.model

class ValueOption(
        val value: Int,
        name: String,
        english: String
) : NamedOption(name, english)
