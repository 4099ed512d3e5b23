package com.welralia.momento.model

/**
 * With no arguments, both fields are empty strings.
 */
open class NamedOption(val name: String = "", val english: String = "")
