/*
 * Stores a red 40x30 frame in the frames cache under a model's key, then loads that model through
 * the app's Glide setup and checks that the frame comes back at its size and colour.
 */
package com.welralia.momento.glide.cache

import android.graphics.Bitmap
import android.graphics.Color
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.glide.GlideApp
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FrameCacheLoaderTest {

    @Test
    fun aFrameIndexModelLoadsBackFromTheFrameCache() {
        // Frame 3 of /sdcard/clip.mp4, with slashes shown as underscores, at 40 by 30.
        val model = "frameIndex:3:_sdcard_clip.mp4:40:30"
        val frame = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        frame.eraseColor(Color.RED)
        // GifPresenter's key: the hash of the model without its prefix.
        Injector.get().framesCache.put(model.removePrefix("frameIndex:").hashCode().toString(), frame)

        val future = GlideApp.with(RuntimeEnvironment.getApplication()).asBitmap().load(model).submit()
        // The load completes only as main-looper work runs, so the looper is pumped until the
        // future is done.
        while (!future.isDone) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(10)
        }
        val loaded = future.get()

        assertEquals(40 to 30, loaded.width to loaded.height)
        // JPEG at quality 70 keeps the colour close.
        assertEquals(255f, Color.red(loaded.getPixel(20, 15)).toFloat(), 8f)
        // Green also stays near 0, so the pixel is red and not merely light.
        assertEquals(0f, Color.green(loaded.getPixel(20, 15)).toFloat(), 8f)
    }
}
