package com.welralia.momento.ui.gif

import android.util.Size
import com.welralia.momento.glide.GlideApp
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.MediaStoreData
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class GifPresenterTest {

    @Test
    fun frameOrderOverRangeForBounceLoopAndReverse() {
        val context = RuntimeEnvironment.getApplication()
        val images = (0..5).map {
            MediaStoreData(it.toLong(), "frame$it", "image/jpeg", 0, 0, MediaStoreData.MediaType.IMAGE, 0, 0, "4x4", "frame$it")
        }
        val view = GifView(context)
        view.showMoment(MediaSet("frame0", images), Size(4, 4), GlideApp.with(context).asDrawable())
        ShadowLooper.idleMainLooper()
        view.setRange(1, 5)

        fun order(mode: Int): List<String> {
            view.setFrame(mode)
            return view.getIndexes().map { it.key() }
        }
        // The direction menu's modes: 0 bounce, 1 loop, 2 reverse.
        assertEquals(listOf("frame1", "frame2", "frame3", "frame4", "frame3", "frame2"), order(0))
        assertEquals(listOf("frame1", "frame2", "frame3", "frame4"), order(1))
        assertEquals(listOf("frame4", "frame3", "frame2", "frame1"), order(2))
    }
}
