/*
 * Checks each editor tool against the playing moment, reading state from the GifView and its
 * presenter and not from the tools themselves. Before each test, a moment of four photos is
 * cached, opened, and left playing in its default bounce order, 0 1 2 3 2 1. Played frames are
 * mapped back to photo indices through the moment's cache keys. Seek bars and the trim slider are
 * driven with real touch sequences at pixel positions computed from their padding and width. Every
 * test follows the same order: change a tool and keep it with Done, which shows the menu button's
 * changed dot, then change it again and leave with Cancel or Back to prove the kept value comes
 * back.
 */
package com.welralia.momento.ui.editor2.editorFragments

import com.welralia.momento.until
import android.content.Intent
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import android.widget.TextView
import com.welralia.momento.FakeMediaStore
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.MediaSet
import com.welralia.momento.storage.MediaScanner
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.gif.GifPresenter
import com.welralia.momento.ui.trim.TrimView
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorToolsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built again by open() before every test.
     */
    private lateinit var activity: Editor2Activity

    /** Opens a moment of four photos in the editor and waits until it plays them, bouncing. */
    @Before
    fun open() {
        // Four uncoloured photos with ids 1 to 4, taken 2000 apart.
        val store = FakeMediaStore.install()
        (0..3).forEach { store.addImage(app.filesDir, it + 1L, 100_000L + it * 2000) }
        runBlocking {
            Injector.get().momentCache.save(MediaSet("imported", MediaScanner(app).listMedia()))
            Injector.get().repository.loadMoments()
        }
        activity = Robolectric.buildActivity(Editor2Activity::class.java, Intent().putExtra("moment_key", "imported")).setup().get()
        // Waiting for the full bounce order also proves the direction the editor starts with.
        until("moment playing") { played() == listOf(0, 1, 2, 3, 2, 1) }
    }

    /** The played order as indices into the moment's frames. */
    private fun played(): List<Int> {
        // An empty list while the moment is still loading keeps the wait in open() going.
        val keys = activity.presenter.getLoadedMoment()?.getCacheKeys()?.map { it.key() } ?: return emptyList()
        // A frame that isn't in the moment maps to -1.
        return activity.getGifView().getFrames().map { keys.indexOf(it.key()) }
    }

    /**
     * Read by reflection, since the test only has the GifView's presenter and not a getter for
     * this field.
     */
    private fun frameDelay() = GifPresenter::class.java.getDeclaredField("frameDelay")
            .apply { isAccessible = true }.getInt(activity.getGifView().presenter)

    /**
     * The nav host's child manager holds whichever tool or menu is on screen.
     */
    private fun shown(): Fragment = activity.supportFragmentManager.findFragmentById(R.id.editor_nav_host)!!
            .childFragmentManager.findFragmentById(R.id.editor_nav_host)!!

    private fun <T : View> view(id: Int): T = shown().view!!.findViewById(id)

    private fun click(id: Int, parent: Int? = null) {
        (if (parent == null) view(id) else view<View>(parent).findViewById<View>(id)).performClick()
        // Moves the main looper on by 100 ms so work the click posted with a short delay also
        // runs.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
    }

    /**
     * Every menu button is a layout whose clickable part is its menu_button_icon child.
     */
    private fun openTool(button: Int) = click(R.id.menu_button_icon, button)

    /**
     * The changed dot shows on a menu button once its tool has kept a change with Done.
     */
    private fun dotShown(button: Int) = view<View>(button).findViewById<View>(R.id.changed_dot).visibility == View.VISIBLE

    /** A finger put down at the first x and moved through the others. */
    private fun drag(target: View, vararg xs: Float) {
        // All events share one time, which is enough for views that only read positions.
        val t = SystemClock.uptimeMillis()
        xs.forEachIndexed { i, x ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            target.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, target.height / 2f, 0))
        }
        // The lift happens at the last x, so the gesture ends where it was last moved to.
        target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xs.last(), target.height / 2f, 0))
        ShadowLooper.idleMainLooper()
    }

    /**
     * Maps a progress value onto the track between the paddings; for example, width 200, paddings
     * 10 and max 100 put progress 50 at 10 + 180 × 50 / 100 = 100.
     */
    private fun SeekBar.x(progress: Int) = paddingLeft + (width - paddingLeft - paddingRight) * progress / max.toFloat()

    private fun dragBar(id: Int, vararg to: Int) {
        val bar = view<SeekBar>(id)
        // The drag starts on the thumb's current place, so the bar takes it as a drag of the
        // thumb.
        drag(bar, bar.x(bar.progress), *to.map { bar.x(it) }.toFloatArray())
    }

    /** The GifView's colour matrix. */
    private fun shownMatrix() = ColorMatrix().also {
        (activity.getGifView().gifView.colorFilter as ColorMatrixColorFilter).getColorMatrix(it)
    }.array

    @Test
    fun speedBarSetsTheFrameDelayDoneKeepsItCancelRestoresIt() {
        openTool(R.id.speed_button_layout)
        // Progress 0 gives a 2000 ms frame delay and progress 8 gives 100 ms.
        dragBar(R.id.speedSeekbar, 0)
        assertEquals(2000, frameDelay())
        click(R.id.doneButton)
        assertEquals(2000, frameDelay())
        assertTrue(dotShown(R.id.speed_button_layout))

        openTool(R.id.speed_button_layout)
        // On reopening, the bar shows the progress kept by Done.
        assertEquals(0, view<SeekBar>(R.id.speedSeekbar).progress)
        dragBar(R.id.speedSeekbar, 8)
        assertEquals(100, frameDelay())
        click(R.id.cancelButton)
        assertEquals(2000, frameDelay())
    }

    @Test
    fun directionModesChangeTheFrameOrderAndBackRestoresTheKeptOne() {
        openTool(R.id.direction_button_layout)
        // Each mode is itself a menu-style button with its own icon.
        click(R.id.menu_button_icon, R.id.loop_mode_button)
        assertEquals(listOf(0, 1, 2, 3), played())
        click(R.id.menu_button_icon, R.id.reverse_mode_button)
        assertEquals(listOf(3, 2, 1, 0), played())
        assertEquals(View.VISIBLE, view<View>(R.id.reverse_mode_button).findViewById<View>(R.id.changed_dot).visibility)
        click(R.id.doneButton)
        assertTrue(dotShown(R.id.direction_button_layout))

        openTool(R.id.direction_button_layout)
        click(R.id.menu_button_icon, R.id.bounce_mode_button)
        assertEquals(listOf(0, 1, 2, 3, 2, 1), played())
        // Back leaves the tool the way Cancel does, throwing away bounce and returning to the
        // reverse order that Done kept.
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf(3, 2, 1, 0), played())
    }

    @Test
    fun trimLimitsPlaybackSnapsBackUnderTwoTicksAndCancelRestores() {
        openTool(R.id.trim_button_layout)
        var slider = view<TrimView>(R.id.tv_trimview).rangeBar
        // The slider's thumbs are taken to have a 10 dp radius, so the ticks lie between the two
        // radii.
        val radius = 10 * app.resources.displayMetrics.density
        // With four photos the slider has ticks 0 to 4, and an x(1) to x(4) range plays photos 1
        // to 3.
        val x = { tick: Int -> radius + (slider.width - 2 * radius) * tick / 4 }
        drag(slider, x(0), x(1))
        assertEquals(listOf(1, 2, 3, 2), played())
        // Moving the left thumb from tick 1 to tick 3 would leave a one-tick range, so it snaps
        // back and both the indices and the playback stay as they were.
        drag(slider, x(1), x(3))
        assertEquals(1 to 4, slider.leftIndex to slider.rightIndex)
        assertEquals(listOf(1, 2, 3, 2), played())
        click(R.id.doneButton)
        assertTrue(dotShown(R.id.trim_button_layout))
        assertEquals(listOf(1, 2, 3, 2), played())

        openTool(R.id.trim_button_layout)
        slider = view<TrimView>(R.id.tv_trimview).rangeBar
        assertEquals(1 to 4, slider.leftIndex to slider.rightIndex)
        // Pulling the right thumb to tick 3 leaves photos 1 and 2, and bouncing two frames plays
        // just 1, 2.
        drag(slider, x(4), x(3))
        assertEquals(listOf(1, 2), played())
        click(R.id.cancelButton)
        assertEquals(listOf(1, 2, 3, 2), played())
    }

    @Test
    fun filterAppliesItsMatrixToTheViewAndTheExportAndCancelRestoresTheKeptOne() {
        val filters = Injector.get().filters().filtersPack
        openTool(R.id.filters_button_layout)
        val strip = view<ViewGroup>(R.id.filter_view)
        // single() fails unless exactly one strip item has that name.
        val pick = { name: String ->
            (0 until strip.childCount).map { strip.getChildAt(it) }
                    .single { it.findViewById<TextView>(R.id.filter_name).text == name }.performClick()
            ShadowLooper.idleMainLooper()
        }
        pick("Invert")
        assertArrayEquals(filters["Invert"]!!.array, shownMatrix(), 0.001f)
        click(R.id.doneButton)
        assertTrue(dotShown(R.id.filters_button_layout))

        // The matrix the save and share exports draw their frames through.
        assertArrayEquals(filters["Invert"]!!.array, activity.getColorMatrix().array, 0.001f)

        openTool(R.id.filters_button_layout)
        pick("Sepia")
        assertArrayEquals(filters["Sepia"]!!.array, shownMatrix(), 0.001f)
        click(R.id.cancelButton)
        assertArrayEquals(filters["Invert"]!!.array, shownMatrix(), 0.001f)
    }

    @Test
    fun contrastAndBrightnessChangeTheColourFilterSnapToNeutralAndCancelRestores() {
        openTool(R.id.contrast_button_layout)
        // Contrast 120 sets the red scale to 1.2, and brightness 90 gives an offset of 39.
        dragBar(R.id.contrast_seekbar, 120)
        dragBar(R.id.brightness_seekbar, 90)
        assertEquals(1.2f, shownMatrix()[0], 0.001f)
        assertEquals(39f, shownMatrix()[4], 0.001f)
        // A drag that ends near neutral snaps to it: 77 on contrast becomes 80 and 47 on
        // brightness becomes 51, and together these give the identity matrix.
        dragBar(R.id.contrast_seekbar, 140, 77)
        dragBar(R.id.brightness_seekbar, 20, 47)
        assertEquals(80, view<SeekBar>(R.id.contrast_seekbar).progress)
        assertEquals(51, view<SeekBar>(R.id.brightness_seekbar).progress)
        assertArrayEquals(ColorMatrix().array, shownMatrix(), 0.001f)
        dragBar(R.id.contrast_seekbar, 120)
        click(R.id.doneButton)
        assertTrue(dotShown(R.id.contrast_button_layout))

        openTool(R.id.contrast_button_layout)
        dragBar(R.id.contrast_seekbar, 40)
        dragBar(R.id.brightness_seekbar, 0)
        // Cancel returns to what Done kept: contrast 120 and brightness still at neutral, so the
        // scale is 1.2 and the offset is 0.
        click(R.id.cancelButton)
        assertEquals(1.2f, shownMatrix()[0], 0.001f)
        assertEquals(0f, shownMatrix()[4], 0.001f)
    }
}
