/*
 * Option with a caller-given name and the fixed English label "None".
 */
package com.welralia.momento.model

class NoneOption(name: String) : NamedOption(name, "None")
