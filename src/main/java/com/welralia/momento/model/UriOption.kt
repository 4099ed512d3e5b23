/*
 * Named option that also carries an Android Uri.
 */
package com.welralia.momento.model

import android.net.Uri

class UriOption(val uri: Uri, name: String, english: String) : NamedOption(name, english)
