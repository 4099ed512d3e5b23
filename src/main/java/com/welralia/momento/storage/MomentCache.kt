/*
 * Stores moments as JSON strings in a private SharedPreferences file, one entry per moment key,
 * and restores them with Gson. save overwrites the entry for a key, while delete and clearAll
 * remove entries through asynchronous apply commits. loadAll returns only moments whose files
 * still exist on disk.
 */
package com.welralia.momento.storage

import android.app.Application
import android.content.Context
import com.google.gson.Gson
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.model.VideoMetadata
import com.welralia.momento.model.VideoMoment
import java.io.File

class MomentCache(context: Application) {

    private val prefs = context.getSharedPreferences("hidden_moments", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun save(moment: MediaSet) {
        val editor = prefs.edit()
        editor.putString(moment.key, gson.toJson(moment))
        editor.apply()
    }

    fun load(key: String): MediaSet? {
        val json = prefs.getString(key, "")
        // A missing key returns the default empty string, which is treated as absent.
        if (json == "") return null
        var moment: MediaSet = gson.fromJson(json, MediaSet::class.java)
        val date = moment.dateTaken
        // A stored moment holding a single video is restored as a video moment
        if (moment.images.size == 1    && moment.images[0].type==MediaStoreData.MediaType.VIDEO) {
            // Gson restores the base MediaSet type, so a saved set holding one video is rebuilt as
            // a VideoMoment, and the stored dateTaken is then copied onto it.
            moment = VideoMoment(moment.key, moment.images[0], VideoMetadata(), mutableMapOf())
        }
        moment.dateTaken = date
        return moment
    }

    fun loadAll(): Map<String, MediaSet> {
        // Each stored key is loaded in turn; moments that fail to load or that point at a missing
        // file are left out.
        return prefs.all.mapNotNull { (key, _) ->
            load(key)?.let { moment ->
                if (allFilesExist(moment)) key to moment else null
            }
        }.toMap()
    }

    private fun allFilesExist(moment: MediaSet): Boolean {
        // A moment with an empty image list passes this check, because all is true for an empty
        // list.
        return moment.images.all { element -> File(element.pathString).exists() }
    }

    fun delete(moment: MediaSet) {
        prefs.edit().remove(moment.key).apply()
    }

    fun clearAll() {
        prefs.edit().clear().apply()
    }

    companion object {

    }
}
