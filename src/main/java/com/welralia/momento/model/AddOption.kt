/*
 * Option labelled "Add" in English; its displayed name also defaults to "Add".
 */
package com.welralia.momento.model

class AddOption(name: String = "Add") : NamedOption(name, "Add")
