/*
 * Walks AddMusicActivity through importing a track and deleting it. The add button launches an
 * ACTION_PICK, the test returns a content URI as the result, and the activity copies the URI's
 * bytes into user-music under the display name without its extension. The music player from
 * Injector then gains the track as a user item. Picker is a minimal ContentProvider that only
 * answers the display-name query; the stream's bytes are registered on the shadow resolver.
 */
package com.welralia.momento.ui.music

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.provider.OpenableColumns
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.UriOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AddMusicActivityTest {

    /** Names the picked track "song.mp3"; its bytes are registered on the resolver. */
    class Picker : ContentProvider() {
        /**
         * One row with one DISPLAY_NAME column, whatever the query asks for.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
                MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("song.mp3")) }

        override fun onCreate() = true
        override fun getType(uri: Uri) = "audio/mpeg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    @Test
    fun importsAPickedTrackListsItAndDeletesIt() {
        Robolectric.setupContentProvider(Picker::class.java, "picker")
        val picked = Uri.parse("content://picker/audio/7")
        // 64 zero bytes stand behind the picked URI, so a saved file of length 64 shows the whole
        // stream was copied.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerInputStream(picked, ByteArray(64).inputStream())
        val activity = Robolectric.buildActivity(AddMusicActivity::class.java).setup().get()
        val player = Injector.get().musicPlayer
        // The empty-list message shows before anything is imported.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.music_msg_layout).visibility)

        activity.findViewById<View>(R.id.tv_add).performClick()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(picked))
        // Import finishes off the test thread, so this polls for up to 5 s, draining the main
        // looper each time, until a UriOption appears.
        val deadline = System.currentTimeMillis() + 5000
        while (player.userItems.none { it is UriOption } && System.currentTimeMillis() < deadline) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
        // A last drain runs anything posted after the item was added.
        ShadowLooper.idleMainLooper()
        // "song.mp3" is saved as "song", without the extension.
        val saved = File(activity.filesDir, "user-music/song")
        assertEquals(64L, saved.length())
        assertEquals("song", player.userItems[0].name)
        assertEquals("song", player.allItems[13].name)

        val list = activity.findViewById<RecyclerView>(R.id.add_music_list)
        // A manual measure and layout makes the list create the row holders.
        list.measure(0, 0); list.layout(0, 0, 480, 800)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("song", row.findViewById<TextView>(R.id.music_name).text.toString())
        row.findViewById<View>(R.id.delete_music).performClick()
        assertFalse(saved.exists())
        assertTrue(player.userItems.none { it is UriOption })
        // With the last user track gone, the empty-list message shows again.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.music_msg_layout).visibility)
    }
}
