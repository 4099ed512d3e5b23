package com.welralia.momento.storage

import android.app.Application
import android.content.Context
import com.welralia.momento.model.MediaSet

/**
 * The keys of the moments the user hid; MediaScanner.scanAll leaves them out.
 */
class MomentStorage(context: Application) {
    private val prefs = context.getSharedPreferences("hidden_moment_keys", Context.MODE_PRIVATE)

    fun remove(moment: MediaSet) {
        prefs.edit().putLong(moment.key, moment.dateTaken).apply()
    }

    fun getAllMoments(): Map<String, *> = prefs.all

    fun restoreAll() {
        prefs.edit().clear().apply()
    }
}
