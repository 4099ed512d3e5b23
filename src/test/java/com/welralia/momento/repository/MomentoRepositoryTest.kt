/*
 * Drives the repository's GIF and MP4 encoders over three solid-colour images, watched through a
 * listener that logs start and progress and keeps the encoded file. Encoding finishes after the
 * call returns, so awaitOutput pumps the main looper until a file is handed over. The GIF tests
 * read the file back with the JDK's GIF reader to check frame count, size and watermark. The video
 * test uses a stub H.264 codec from Robolectric.
 */
package com.welralia.momento.repository

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Environment
import android.util.Size
import com.android.billingclient.api.Purchase
import com.bumptech.glide.request.RequestOptions
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.CacheKey
import java.io.File
import java.awt.image.BufferedImage
import javax.imageio.ImageIO
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec

@RunWith(RobolectricTestRunner::class)
// The watermark is drawn through a matrix, which only native graphics carry out.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MomentoRepositoryTest {

    private val app = RuntimeEnvironment.getApplication()
    private val repository = Injector.get().repository
    private val events = mutableListOf<String>()
    /**
     * Set by onEncoded; stays null until a file is handed over.
     */
    private var output: File? = null

    private val listener = object : MomentoRepository.EncodeListener {
        override fun onStart(size: Int) { events += "start $size" }
        override fun onProgress(progress: Int, size: Int) { events += "progress $progress" }
        override fun onCancelled() { events += "cancelled" }
        override fun onEncoded(file: File) { this@MomentoRepositoryTest.output = file }
        // Any encoder error fails the test at once, with its cause.
        override fun onError(className: String, functionName: String, e: Throwable) { throw AssertionError(e) }
    }

    /** Three blue, green and red 64x48 images, as files the Glide request loads by path. */
    private fun images(): List<CacheKey> = listOf(Color.BLUE, Color.GREEN, Color.RED).mapIndexed { i, color ->
        val file = File(app.cacheDir, "image$i.png")
        val bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(color)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        object : CacheKey { override fun key() = file.path }
    }

    private fun awaitOutput(): File {
        val deadline = System.currentTimeMillis() + 30000
        // Waits up to 30 s; on timeout the error lists the events seen, showing how far encoding
        // got.
        while (output == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        return output ?: throw AssertionError("Nothing encoded after $events")
    }

    /** The GIF's frames as the JDK's GIF reader reads them. */
    private fun gifFrames(file: File): List<BufferedImage> {
        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        reader.input = ImageIO.createImageInputStream(file)
        // getNumImages(true) scans the whole stream, since a GIF does not state its frame count up
        // front.
        return (0 until reader.getNumImages(true)).map { reader.read(it) }
    }

    private fun encodeGif(): List<BufferedImage> {
        // encodeGif returns a Job, as the cancel test shows, so the file may come later and
        // awaitOutput waits for it.
        runBlocking { repository.encodeGif(images(), Size(64, 48), 100, null, null, RequestOptions(), listener) }
        val file = awaitOutput()
        assertEquals(File(Environment.getExternalStorageDirectory(), "Momento"), file.parentFile)
        assertTrue(file.name.matches(Regex("Momento_\\d+\\.gif")))
        return gifFrames(file)
    }

    @Test
    fun aFreeUsersGifHasEveryFrameAtTheFirstFramesSizeWithTheWatermark() {
        val frames = encodeGif()

        // One start with the frame count, then one progress per frame counting from 0, and no
        // other events.
        assertEquals(listOf("start 3", "progress 0", "progress 1", "progress 2"), events)
        assertEquals(3, frames.size)
        frames.forEach { assertEquals(64 to 48, it.width to it.height) }
        // 35% of 64 is about 22 px, so (11, 45) near the bottom left lies under the watermark,
        // while (40, 10) stays clear and blue.
        assertEquals(Color.BLUE, frames[0].getRGB(40, 10))
        // The watermark covers the bottom left corner: 35% of the width.
        assertNotEquals(Color.BLUE, frames[0].getRGB(11, 45))
    }

    @Test
    fun aPaidUsersGifHasNoWatermark() {
        // A purchase set directly makes the user paid for this encode, so the pixel that the
        // watermark would cover stays blue.
        Injector.get().subscriptionManager.userPurchases = listOf(Purchase("premium", "{}", "signature"))

        val frames = encodeGif()

        assertEquals(Color.BLUE, frames[0].getRGB(11, 45))
    }

    @Test
    fun aGifCancelledPartwayLeavesNoFileAndIsNotHandedOver() {
        lateinit var job: Job
        // Passes every callback on to listener except onProgress, which cancels the job at the
        // first progress report.
        val cancelling = object : MomentoRepository.EncodeListener by listener {
            override fun onProgress(progress: Int, size: Int) = job.cancel()
        }
        job = runBlocking { repository.encodeGif(images(), Size(64, 48), 100, null, null, RequestOptions(), cancelling) }
        while (!job.isCompleted) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }

        assertEquals(null, output)
        // listFiles is null for a missing folder, so the !! also asserts that the folder exists;
        // the empty list shows that no partial GIF was left behind.
        assertEquals(emptyList<File>(), File(Environment.getExternalStorageDirectory(), "Momento").listFiles()!!.toList())
    }

    /**
     * The codec's buffers hold 64*48*3/2 = 4608 bytes, one 4:2:0 YUV frame at 64x48, and the codec
     * copies input to output unchanged.
     */
    @Test
    fun aVideoIsEncodedToAnMp4() {
        // The device's H.264 encoder: Robolectric's codec, with room for a 64x48 frame.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(64 * 48 * 3 / 2, 64 * 48 * 3 / 2) { input, out -> out.put(input) })

        // The encode runs in a background coroutine so the test thread stays free to pump the
        // looper in awaitOutput.
        GlobalScope.launch {
            repository.encodeVideo(images(), Size(64, 48), 100, null, null, null, RequestOptions(), listener)
        }
        val file = awaitOutput()

        assertTrue(file.name.matches(Regex("Momento_\\d+\\.mp4")))
        // 3 frames at 10 a second, repeated to last 3 seconds.
        assertEquals("start 30", events.first())
        // Progress counts from 0, so the 30th frame reports 29.
        assertEquals("progress 29", events.last())
        // Only a non-empty file is checked; the MP4 is not decoded back.
        assertTrue(file.length() > 0)
    }
}
