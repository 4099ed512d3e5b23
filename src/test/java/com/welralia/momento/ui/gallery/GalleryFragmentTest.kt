/*
 * Drives SplashActivity's gallery grid against FakeMediaStore to check how bursts of photos become
 * moments. It covers listing newest first, the empty message, opening the editor on tap,
 * long-press removal that also holds for a new MediaScanner scan, and refreshing a moment's frames
 * when the store changes while paused. start waits for loading by stepping the main looper until
 * the progress bar is gone and every adapter item has a child view. Tests then read the grid, the
 * shadow's started intents and the latest dialog directly.
 */
package com.welralia.momento.ui.gallery

import android.content.DialogInterface
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.welralia.momento.FakeMediaStore
import com.welralia.momento.R
import com.welralia.momento.storage.MediaScanner
import com.welralia.momento.ui.SplashActivity
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.gif.GifPresenter
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GalleryFragmentTest {
    /**
     * Images added to this store are what the activity's scan and the later MediaScanner calls
     * see.
     */
    private val store = FakeMediaStore.install()
    private val dir = RuntimeEnvironment.getApplication().cacheDir
    private lateinit var controller: ActivityController<SplashActivity>

    /** Two bursts of three photos: two moments, the newer keyed by its newest photo. */
    private fun twoBursts() {
        // Photos 1–3 are taken 1000 apart going back from 1,000,000, and photos 4–6 the same way
        // from 2,000,000, so the second burst is newer and its newest photo is id 4.
        for (i in 0L..2L) store.addImage(dir, 1 + i, 1_000_000 - i * 1000)
        for (i in 0L..2L) store.addImage(dir, 4 + i, 2_000_000 - i * 1000)
    }

    private fun start(): SplashActivity {
        controller = Robolectric.buildActivity(SplashActivity::class.java).setup()
        val activity = controller.get()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_preview)
        // Up to 200 rounds, each of 10 ms looper time plus 10 ms real sleep, give background
        // loading about two seconds; the loop stops early once loading is hidden and every item is
        // laid out.
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (activity.findViewById<View>(R.id.pb_loading).visibility == View.GONE &&
                    rv.childCount == rv.adapter!!.itemCount) break
            Thread.sleep(10)
        }
        return activity
    }

    @Test
    fun showsMomentsNewestFirstAndTapOpensEditor() {
        twoBursts()
        val activity = start()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_preview)
        assertEquals(2, rv.adapter!!.itemCount)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_no_moments).visibility)

        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Editor2Activity::class.java.name, started.component!!.className)
        // The newer moment sits at position 0 and is keyed by the content URI of photo 4, its
        // newest photo.
        assertEquals("content://media/external/images/media/4", started.getStringExtra("moment_key"))
    }

    @Test
    fun showsNoMomentsMessageWithoutMedia() {
        val activity = start()
        val message = activity.findViewById<TextView>(R.id.tv_no_moments)
        assertEquals(View.VISIBLE, message.visibility)
        assertEquals(activity.getString(R.string.no_moments), message.text.toString())
        // With no images the adapter is empty and only the message is shown.
        assertEquals(0, activity.findViewById<RecyclerView>(R.id.rv_preview).adapter!!.itemCount)
    }

    @Test
    fun longPressThenYesRemovesMomentFromGridAndNextScan() {
        twoBursts()
        val activity = start()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_preview)
        // Only insert and remove notifications are recorded, so the assertion below checks that
        // removal notifies exactly one removal at position 0 and no insertion.
        val changes = mutableListOf<String>()
        rv.adapter!!.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) { changes += "inserted $positionStart" }
            override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) { changes += "removed $positionStart" }
        })
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // 500 ms of looper time lets the work started by the confirmation finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))

        assertEquals(listOf("removed 0"), changes)
        assertEquals(1, rv.adapter!!.itemCount)
        assertEquals(1, rv.childCount)
        // A fresh scan of the same store reports only the older moment, keyed by photo 1, so the
        // removal is stored and not only dropped from the adapter.
        val keys = runBlocking { MediaScanner(activity).scanAll() }.keys
        assertEquals(setOf("content://media/external/images/media/1"), keys)

        // The cell that moved up opens, and then removes, its own moment.
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // A holder still bound to the removed moment would send photo 4's key here, so this checks
        // that the shifted cell uses its new moment.
        assertEquals("content://media/external/images/media/1", shadowOf(activity).nextStartedActivity.getStringExtra("moment_key"))
        rv.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(0, rv.adapter!!.itemCount)
    }

    @Test
    fun aMomentWhosePhotosChangedPlaysTheNewOnesOnReturn() {
        twoBursts()
        val activity = start()
        // The older burst's middle photo is replaced by another taken between the same two.
        store.images.removeAt(1)
        // Photo 7 at 998,500 falls between photo 1 at 1,000,000 and photo 3 at 998,000, so newest
        // first the moment becomes 1, 7, 3.
        store.addImage(dir, 7, 998_500)
        // Pausing and resuming is what makes the activity look at the store again.
        controller.pause().resume()
        val rv = activity.findViewById<RecyclerView>(R.id.rv_preview)
        // Position 1 is the older moment; the holder is fetched on each poll because it may be
        // rebound while polling.
        val cell = { rv.findViewHolderForAdapterPosition(1) as GalleryViewHolder? }
        // The last path segment of each source key is the photo id.
        val sources = { (cell()!!.gifView.presenter as GifPresenter).sources.map { it.key().substringAfterLast('/') } }
        for (i in 0 until 200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            if (cell() != null && sources() == listOf("1", "7", "3")) break
            Thread.sleep(10)
        }
        assertEquals(listOf("1", "7", "3"), sources())
    }
}
