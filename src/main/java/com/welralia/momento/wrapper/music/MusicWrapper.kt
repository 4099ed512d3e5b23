/*
 * Copies the audio at uri into app storage under the given name.
 */
package com.welralia.momento.wrapper.music

import android.content.Context
import android.net.Uri
import java.io.File

/**
 * A picked audio file, saved as filesDir/user-music/<name>.
 */
class MusicWrapper(private val context: Context, private val uri: Uri, private val name: String) {

    fun save() {
        val dir = File(context.filesDir, "user-music")
        dir.mkdirs()
        // A null stream writes nothing; an existing file with the same name is overwritten.
        context.contentResolver.openInputStream(uri)?.use { input ->
            File(dir, name).outputStream().use { input.copyTo(it) }
        }
    }
}
