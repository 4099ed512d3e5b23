/*
 * Manages the app's background music. It keeps a list of selectable tracks, built from bundled raw
 * resources plus files the user imported into a private folder, and drives one looping MediaPlayer
 * for the selected entry. reload rebuilds both lists from disk, and import and delete each end by
 * calling it so the lists follow the folder. selectItem turns an index in allItems into a track
 * and replaces whatever was playing.
 */
package com.welralia.momento.storage

import android.app.Application
import android.media.MediaPlayer
import android.net.Uri
import android.os.Environment
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.AddOption
import com.welralia.momento.model.NamedOption
import com.welralia.momento.model.NoneOption
import com.welralia.momento.model.UriOption
import com.welralia.momento.model.ValueOption
import com.welralia.momento.wrapper.music.MusicWrapper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class MusicPlayer(val application: Application) {

    /**
     * Index 0 is the None entry, 1 to 12 are presets, then come userItems; indices given to
     * selectItem refer to this list.
     */
    val allItems = ArrayList<NamedOption>()

    /**
     * One UriOption per file in the user folder, always followed by a single AddOption as the last
     * entry.
     */
    val userItems = ArrayList<NamedOption>()
    private var player: MediaPlayer? = null

    /**
     * Starts at 0, the None entry, so selecting 0 first does nothing and plays nothing.
     */
    var currentIndex = 0
        private set

    init {
        reload()
    }

    /**
     * MediaPlayer.create returns null on failure, so the safe calls quietly skip playback. This
     * does not stop an earlier player; callers must call stop first, as selectItem does.
     */
    fun playUri(uri: Uri) {
        player = MediaPlayer.create(application, uri)
        player?.isLooping = true
        player?.start()
    }

    fun playResource(resource: Int) {
        player = MediaPlayer.create(application, resource) // the song
        player?.isLooping = true
        player?.start()
    }

    /**
     * After release the player is cleared, so pause, resume and seekTo do nothing until a new
     * track is played.
     */
    fun stop() {
        player?.stop()
        player?.release()
        player = null
    }

    fun pause() {
        player?.pause()
    }
    fun resume() {
        player?.start()
    }

    fun seekTo(position: Int) {
        player?.seekTo(position)
    }

    /**
     * Repeating the current index is ignored. With presets only, position 13 is the AddOption and
     * stops playback; with one imported file, 13 plays that file's URI.
     */
    fun selectItem(position: Int) {
        if(currentIndex != position) {
            stop()

            currentIndex = position

            // -1 falls back to 0, the None entry.
            if(currentIndex == -1) {
                currentIndex = 0
            }

            if (allItems[currentIndex] is ValueOption) {
                val option = allItems[currentIndex] as ValueOption
                playResource(option.value)
            } else if (allItems[currentIndex] is UriOption) {
                val option = allItems[currentIndex] as UriOption
                playUri(option.uri)
            } else if (allItems[currentIndex] is NoneOption) {
                stop()
            }else if (allItems[currentIndex] is AddOption) {
                stop()
            }
        }
    }

    suspend fun importMusic(uri: Uri, name: String) {
        // Saving and reloading run on the default dispatcher, off the caller's thread.
        withContext(Dispatchers.Default) {
            // The extension is dropped, so "beat.mp3" is saved under the name "beat".
            val musicWrapper = MusicWrapper(application, uri, name.substringBeforeLast("."))
            Injector.get().analytics.logMusicImported(name.substringBeforeLast("."))
            musicWrapper.save()
            reload()
        }
    }

    fun deleteItem(item: NamedOption) {
        val path = application.filesDir.absolutePath + "/user-music/"
        val sharedDir = File(path)

        if (!sharedDir.exists()) {
            sharedDir.mkdirs()
        }

        // Takes the first file whose full name equals item.name. If none matches, nothing is
        // deleted, but the lists still reload.
        val file = sharedDir.listFiles().firstOrNull { it.name == item.name }
        file?.delete()
        reload()
    }

    fun reload() {
        // Load user music
        userItems.clear()
        val path = application.filesDir.absolutePath + "/user-music/"
        val sharedDir = File(path)

        if (!sharedDir.exists()) {
            sharedDir.mkdirs()
        }

        // listFiles gives null when the path is not a readable directory, which skips the loop.
        val isDirectory = sharedDir.listFiles() != null
        if (isDirectory) {
            for (music in sharedDir.listFiles()) {
                val name = music.name
                val uri = Uri.fromFile(music)
                // The same extension-free name fills both text fields, for example "song.mp3"
                // becomes "song".
                userItems.add(UriOption(uri, name.substringBeforeLast("."), name.substringBeforeLast(".")))
            }
        }
        userItems.add(AddOption(application.resources.getString(R.string.add)))


        // Load preset music
        allItems.clear()
        // Clearing and then adding at fixed indices keeps repeated reloads from duplicating
        // presets.
        allItems.add(0, NoneOption(application.getString(R.string.filter_none)))
        allItems.add(1, ValueOption(R.raw.days, application.getString(R.string.music_days), "Days"))
        allItems.add(2, ValueOption(R.raw.energetic, application.getString(R.string.music_energetic), "Energetic"))
        allItems.add(3, ValueOption(R.raw.free, application.getString(R.string.music_free), "Vacation"))
        allItems.add(4, ValueOption(R.raw.happy, application.getString(R.string.music_happy), "Happy"))
        allItems.add(5, ValueOption(R.raw.inspiring, application.getString(R.string.music_inspiring), "Inspiring"))
        allItems.add(6, ValueOption(R.raw.piano, application.getString(R.string.music_piano), "Piano"))
        allItems.add(7, ValueOption(R.raw.rock, application.getString(R.string.music_rock), "Rock"))
        allItems.add(8, ValueOption(R.raw.romantic, application.getString(R.string.music_romantic), "Romantic"))
        allItems.add(9, ValueOption(R.raw.scary, application.getString(R.string.music_scary), "Scary"))
        allItems.add(10, ValueOption(R.raw.speed, application.getString(R.string.music_speed), "Speed"))
        allItems.add(11, ValueOption(R.raw.synth, application.getString(R.string.music_synth), "Synth"))
        allItems.add(12, ValueOption(R.raw.trailer, application.getString(R.string.music_trailer), "Trailer"))
        // User entries come after the 13 fixed ones, so the first imported track sits at index 13.
        allItems.addAll(userItems)
    }


    companion object {
        private val musicDirectory = Environment.getDataDirectory().absolutePath + "/user-music/"
    }

}
