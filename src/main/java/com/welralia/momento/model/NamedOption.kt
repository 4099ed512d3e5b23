/*
 * Sealed base for options carrying a displayed name and an English label.
 */
package com.welralia.momento.model

sealed class NamedOption(val name: String = "", val english: String = "")
