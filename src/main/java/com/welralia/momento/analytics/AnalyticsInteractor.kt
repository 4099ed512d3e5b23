package com.welralia.momento.analytics

import android.app.Application
import android.util.Log
import com.welralia.momento.model.MediaSet

/**
 * The app's analytics: every event is written to the log with its values.
 */
class AnalyticsInteractor(private val application: Application) {

    /**
     * A click event, written when log() is called.
     */
    inner class Event(private val name: String) {
        fun log() = event(name)
    }

    private fun event(name: String, vararg values: Any?) {
        Log.i(TAG, name + values.joinToString(prefix = "(", postfix = ")"))
    }

    fun init() = event("init", application.packageName)
    fun trackInstall() = event("install")
    fun trackOpen() = event("open")
    fun flush() = event("flush")
    fun menuClick() = event("menu_click")
    fun clickEvent() = Event("click")

    fun logScan(videoCount: Int, momentCount: Int, mediaCount: Int, moments: List<MediaSet>) =
            event("scan", videoCount, momentCount, mediaCount, moments.sumBy { it.images.size })
    fun logMomentCount(count: Int) = event("moment_count", count)
    fun logMomentOpen(dateTaken: Long, position: Int, mediaCount: Int, type: String, source: String) =
            event("moment_open", dateTaken, position, mediaCount, type, source)
    fun logHide(moment: MediaSet, position: Int) = event("hide", moment.key, position)
    fun logDelete(moment: MediaSet, position: Int) = event("delete", moment.key, position)

    fun logMusicImported(name: String) = event("music_imported", name)
    fun logAddMusicTap() = event("add_music_tap")
    fun logDeleteMusic(position: Int) = event("delete_music", position)
    fun trackOpenManageMusic() = event("open_manage_music")

    fun trackEditorSpeed(rate: Int) = event("speed", rate)
    fun trackDirection(mode: Int) = event("direction", mode)
    fun trackTrim(range: Pair<Int, Int>) = event("trim", range.first, range.second)
    fun trackFilter(name: String) = event("filter", name)
    fun trackContrast(contrast: Float, brightness: Int) = event("contrast", contrast, brightness)
    fun trackStickers(count: Int) = event("stickers", count)
    fun trackText(typeface: Any?, color: Any?, backgroundColor: Any?, size: Any?, animation: Any?) =
            event("text", typeface, color, backgroundColor, size, animation)
    fun trackCanceled(action: String) = event("canceled", action)
    fun trackMomentSaved(share: Boolean, dateTaken: Long, shots: Int, format: String) =
            event("moment_saved", share, dateTaken, shots, format)
    fun trackShareDone(share: Boolean, format: String) = event("share_done", share, format)
    fun trackFileShared() = event("file_shared")

    fun trackAdLoaded() = event("ad_loaded")
    fun trackAdOpened() = event("ad_opened")
    fun trackAdLeftApp() = event("ad_left_app")
    fun trackAdClosed() = event("ad_closed")

    fun trackPremiumShown(source: String) = event("premium_shown", source)
    fun logPremiumScreen(source: String) = event("premium_screen", source)
    fun trackPopupShown(source: String) = event("popup_shown", source)
    fun trackPurchase(source: String, sku: String = "") = event("purchase", source, sku)

    fun trackOpenSettings() = event("open_settings")
    fun trackSmoochShow() = event("feedback")
    fun trackRestoreHidden() = event("restore_hidden")
    fun trackFollow(network: String) = event("follow", network)
    fun trackRate() = event("rate")
    fun trackInvite() = event("invite")
    fun trackWeb(page: String) = event("web", page)

    fun recordError(tag: String, method: String, e: Throwable) {
        Log.e(TAG, "$tag.$method", e)
    }
    fun logError(tag: String, method: String, e: Throwable) = recordError(tag, method, e)
    fun report(tag: String, method: String, e: Throwable) = recordError(tag, method, e)

    companion object {
        private const val TAG = "Analytics"
    }
}
