/*
 * Runs FrameExtractor over a video that the Robolectric retriever shadow serves from the metadata
 * and frames registered in video(). A listener records each frame and checks its index and count.
 * cancelAfter makes the listener report cancelled once that many frames are held.
 */
package com.welralia.momento.data.storage.video

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import com.welralia.momento.model.VideoMetadata
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowMediaMetadataRetriever

@RunWith(RobolectricTestRunner::class)
class FrameExtractorTest {

    private val path = "/sdcard/DCIM/clip.mp4"
    private val colors = listOf(Color.RED, Color.GREEN, Color.BLUE)
    private val frames = mutableListOf<Bitmap>()

    @Before
    fun video() {
        // 3 frames in 300 ms: 10 frames a second, one every 100 ms.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, "300")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, "3")
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "90")
        colors.forEachIndexed { i, color ->
            val frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
            frame.eraseColor(color)
            // Frame times are in microseconds, so the frames sit at 0, 100 and 200 ms.
            ShadowMediaMetadataRetriever.addFrame(path, i * 100000L, frame)
        }
    }

    private fun extract(cancelAfter: Int): FrameExtractor {
        val extractor = FrameExtractor(path)
        extractor.setListener(object : FrameExtractor.FrameListener {
            override fun isCancelled() = frames.size >= cancelAfter

            override fun onFrame(index: Int, count: Int, frame: Bitmap) {
                // Indices must run 0, 1, 2, each equal to the number of frames received before it.
                assertEquals(frames.size, index)
                assertEquals(3, count)
                frames.add(frame)
            }
        })
        // Asks for half the source's 64x48 size, which the first test checks.
        extractor.extractFrames(32, 24)
        return extractor
    }

    @Test
    fun readsTheMetadataAndHandsOnEveryFrameInOrderAtTheAskedSize() {
        val extractor = extract(Int.MAX_VALUE)

        // 10 is the rate from 3 frames in 300 ms; 90 and 3 are the registered rotation and frame
        // count.
        assertEquals(VideoMetadata(10, 90, 3), extractor.getMetadata())
        // The centre pixel of each 32x24 frame shows red, green and blue in turn, so both order
        // and content hold.
        assertEquals(colors, frames.map { it.getPixel(16, 12) })
        frames.forEach { assertEquals(32 to 24, it.width to it.height) }
    }

    @Test
    fun stopsWhenTheListenerSaysCancelled() {
        extract(1)

        // With cancelAfter 1, only the first, red frame arrives.
        assertEquals(listOf(Color.RED), frames.map { it.getPixel(16, 12) })
    }
}
