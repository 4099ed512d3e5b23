/*
 * Exercises GifView and its GifPresenter. The cases are the frame order over a chosen range under
 * each direction mode, a single still image, and video moments whose frames are extracted in the
 * background and written into the moment's frame-key map. GatedKeys blocks that map's put on a
 * latch, so a test can hold extraction at its first frame, run the main looper meanwhile, and then
 * let it go on. video registers a fake duration, frame count and frames with
 * ShadowMediaMetadataRetriever before the moment is built, so extraction reads them.
 */
package com.welralia.momento.ui.gif

import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.util.Size
import com.welralia.momento.glide.GlideApp
import com.welralia.momento.model.FrameKey
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.MediaStoreData
import com.welralia.momento.model.VideoMetadata
import com.welralia.momento.model.VideoMoment
import com.welralia.momento.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GifPresenterTest {
    private val context = RuntimeEnvironment.getApplication()
    private val view = GifView(context)
    /**
     * Six still images whose keys, as the tests compare them, are frame0 to frame5.
     */
    private val images = (0..5).map {
        MediaStoreData(it.toLong(), "frame$it", "image/jpeg", 0, 0, MediaStoreData.MediaType.IMAGE, 0, 0, "4x4", "frame$it")
    }

    private fun show(moment: MediaSet) = view.showMoment(moment, Size(32, 24), GlideApp.with(context).asDrawable())

    private fun sources() = (view.presenter as GifPresenter).sources

    /** A video of the given number of frames, ten a second, whose frame keys go into keys. */
    private fun video(path: String, frames: Int, keys: MutableMap<Int, FrameKey>): VideoMoment {
        // Duration is frames × 100 ms, and frame i is placed at i × 100,000 µs (retriever frame
        // times are in microseconds), that is i × 100 ms; for 3 frames this gives 300 ms and
        // frames at 0, 100,000 and 200,000.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "${frames * 100}")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "$frames")
        repeat(frames) { ShadowMediaMetadataRetriever.addFrame(path, it * 100000L, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)) }
        val data = MediaStoreData(1, path, "video/mp4", 0, 0, MediaStoreData.MediaType.VIDEO, 0, frames * 100, "64x48", path)
        return VideoMoment(path, data, VideoMetadata(), keys)
    }

    /** Frame keys whose puts wait until the gate opens; clears after that are noted. */
    private class GatedKeys : LinkedHashMap<Int, FrameKey>() {
        /**
         * reached opens as soon as the first put arrives; gate must be opened by the test before
         * any put completes.
         */
        val reached = CountDownLatch(1)
        val gate = CountDownLatch(1)
        var clearedAfterGate = false

        override fun put(key: Int, value: FrameKey): FrameKey? {
            reached.countDown()
            // put blocks its calling thread here, not the test thread, until the test counts the
            // gate down.
            gate.await()
            return super.put(key, value)
        }

        override fun clear() {
            // A clear before the gate opens is not noted, so clearedAfterGate shows a run that was
            // released and then dropped its keys.
            if (gate.count == 0L) clearedAfterGate = true
            super.clear()
        }
    }

    @Test
    fun frameOrderOverRangeForBounceLoopAndReverse() {
        show(MediaSet("frame0", images))
        ShadowLooper.idleMainLooper()
        // The expected lists show the range as frame1 to frame4: the end index 5 is left out.
        view.setRange(1, 5)

        fun order(mode: Int): List<String> {
            view.setFrameStyle(mode)
            return view.getFrames().map { it.key() }
        }
        // The direction menu's modes: 0 bounce, 1 loop, 2 reverse.
        assertEquals(listOf("frame1", "frame2", "frame3", "frame4", "frame3", "frame2"), order(0))
        assertEquals(listOf("frame1", "frame2", "frame3", "frame4"), order(1))
        assertEquals(listOf("frame4", "frame3", "frame2", "frame1"), order(2))
    }

    @Test
    fun aSingleImageLoopsOnItself() {
        show(MediaSet("frame0", images.take(1)))
        ShadowLooper.idleMainLooper()

        // A lone image is listed twice, so there are still two frames to alternate.
        assertEquals(listOf("frame0", "frame0"), view.getFrames().map { it.key() })
    }

    @Test
    fun aVideoPlaysEveryFrameItsExtractionCached() {
        val keys = GatedKeys()
        show(video("/sdcard/DCIM/one.mp4", 3, keys))
        // until polls until the condition holds; here, until extraction is blocked inside its
        // first put.
        until("first frame extracted") { keys.reached.count == 0L }
        // The main looper runs on while the first frame is being cached.
        repeat(20) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); Thread.sleep(5) }
        // Opening the gate lets the held put and the rest of extraction go on.
        keys.gate.countDown()

        until("playing") { sources().isNotEmpty() }
        // Each of the video's three frames becomes a source.
        assertEquals(3, sources().size)
    }

    @Test
    fun showingAnotherVideoStopsTheFirstOnesExtraction() {
        val first = GatedKeys()
        show(video("/sdcard/DCIM/first.mp4", 3, first))
        until("first frame extracted") { first.reached.count == 0L }
        // The second video is shown while the first video's extraction is still blocked in put.
        show(video("/sdcard/DCIM/second.mp4", 3, LinkedHashMap()))
        first.gate.countDown()

        // Either the first run stopped and cleared its map, or it cached all three frames; the
        // next assertion requires the first.
        until("first extraction stopped or done") { first.clearedAfterGate || first.size == 3 }
        assertTrue(first.isEmpty())
        until("second playing") { sources().size == 3 }
    }
}
