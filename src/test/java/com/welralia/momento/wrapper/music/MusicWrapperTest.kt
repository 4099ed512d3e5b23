/*
 * Checks that importing a track copies the bytes behind its content URI to user-music under the
 * display name without its extension. It also checks that the player's user items gain a UriOption
 * with that name and the copied file's URI.
 */
package com.welralia.momento.wrapper.music

import android.net.Uri
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.UriOption
import java.io.ByteArrayInputStream
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MusicWrapperTest {

    @Test
    fun anImportedTrackIsSavedUnderItsNameAndListed() {
        val app = RuntimeEnvironment.getApplication()
        val uri = Uri.parse("content://media/external/audio/media/7")
        // Robolectric's content resolver serves these three bytes for the URI, so the copied file
        // can be compared byte for byte.
        shadowOf(app.contentResolver).registerInputStream(uri, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        val player = Injector.get().musicPlayer

        runBlocking { player.importMusic(uri, "Summer.mp3") }

        assertEquals(listOf(1, 2, 3), File(app.filesDir, "user-music/Summer").readBytes().map { it.toInt() })
        val track = player.userItems.single { it is UriOption } as UriOption
        assertEquals("Summer", track.name)
        assertEquals(Uri.fromFile(File(app.filesDir, "user-music/Summer")), track.uri)
    }
}
