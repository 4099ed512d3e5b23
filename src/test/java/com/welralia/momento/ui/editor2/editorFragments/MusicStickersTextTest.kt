/*
 * Covers the three overlay tools: music, stickers and text, including how premium gates them.
 * tool() caches a moment of two coloured photos, opens the editor, waits until a frame is drawn,
 * and then opens the chosen tool from the menu. Sticker and text entities live in MotionViews on
 * the activity, while their pickers live in the tool fragment, so each test reaches into both.
 * Whether the user is paid comes from purchases recorded on BillingClient: paid() records one and
 * tearDown clears them. Tests that compare drawn pixels turn on native graphics one by one.
 */
package com.welralia.momento.ui.editor2.editorFragments

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.SeekBar
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.welralia.momento.FakeMediaStore
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.MediaSet
import com.welralia.momento.storage.MediaScanner
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.music.AddMusicActivity
import com.welralia.momento.ui.premium.PremiumDialogFragment
import com.welralia.momento.wrapper.motionHandlers.motionViews.MotionView
import com.welralia.momento.wrapper.motionHandlers.motionViews.TextEditorDialog
import com.welralia.momento.wrapper.motionHandlers.motionViews.entities.TextEntity
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.util.concurrent.TimeUnit

/**
 * Only the drawing tests ask for native graphics, through their own annotations.
 */
@RunWith(RobolectricTestRunner::class)
class MusicStickersTextTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Clearing purchases here keeps paid() in one test from making the next test's user paid.
        BillingClient.PURCHASES.clear()
    }

    /**
     * A yearly purchase, which the editor treats as premium throughout these tests.
     */
    private fun paid() = BillingClient.completePurchase(Purchase("yearly", "{\"orderId\":\"1\"}", "sig"))

    /** The editor on a moment of two photos, with the tool behind the given menu button open. */
    private fun tool(button: Int): Pair<Editor2Activity, Fragment> {
        val store = FakeMediaStore.install()
        // Blue is photo 1 and red photo 2, taken 2000 apart.
        listOf(Color.BLUE, Color.RED).forEachIndexed { i, c -> store.addImage(app.filesDir, i + 1L, 100_000L + i * 2000, color = c) }
        runBlocking {
            Injector.get().momentCache.save(MediaSet("m", MediaScanner(app).listMedia()))
            Injector.get().repository.loadMoments()
        }
        val activity = Robolectric.buildActivity(Editor2Activity::class.java, Intent().putExtra("moment_key", "m")).setup().get()
        // Until the frames play, so no frame load is left waiting on the next test's looper.
        val deadline = System.currentTimeMillis() + 60000
        // Frame loads finish off the main thread and hand back to it, so the loop runs the looper
        // and sleeps until a bitmap is drawn or 60 s have passed.
        while (activity.getGifView().gifView.drawable !is BitmapDrawable && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(5)
        }
        // The test gets back both the activity and the tool fragment now on screen.
        return activity to menu(activity, button)
    }

    private fun menu(activity: Editor2Activity, button: Int): Fragment {
        // Clicks the icon inside the menu button's layout and idles, so the tool it navigates to
        // is the one returned.
        shown(activity).view!!.findViewById<View>(button).findViewById<View>(R.id.menu_button_icon).performClick()
        ShadowLooper.idleMainLooper()
        return shown(activity)
    }

    /**
     * The outer nav host's child manager holds the fragment now on screen.
     */
    private fun shown(activity: Editor2Activity): Fragment =
            activity.supportFragmentManager.findFragmentById(R.id.editor_nav_host)!!.childFragmentManager.findFragmentById(R.id.editor_nav_host)!!

    private fun click(fragment: Fragment, id: Int) {
        fragment.view!!.findViewById<View>(id).performClick()
        ShadowLooper.idleMainLooper()
    }

    private fun musicRow(fragment: Fragment, position: Int): View {
        val list = fragment.view!!.findViewById<RecyclerView>(R.id.music_list)
        // A RecyclerView binds rows only during layout, so the list is measured and laid out wide
        // enough for the row to have a view holder.
        list.scrollToPosition(position)
        list.measure(0, 0); list.layout(0, 0, 4000, 200)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** A finger put down at x, y that moves by each step on both axes, then lifts. */
    private fun touch(view: View, x: Float, y: Float, vararg steps: Float) {
        // Events are 10 ms apart, starting from now.
        val t = SystemClock.uptimeMillis()
        steps.forEachIndexed { i, d ->
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            // The first step is the press and the rest are moves; for example, steps 0, 30, 60
            // press at x, y and move to x+30, y+30 and then x+60, y+60.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10L, action, x + d, y + d, 0))
        }
        val d = steps.last()
        // The lift happens where the last step left the finger.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + steps.size * 10L, MotionEvent.ACTION_UP, x + d, y + d, 0))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun aPaidUserHearsAPickedTrackKeepsItOnDoneAndOpensAddMusic() {
        paid()
        val played = mutableListOf<DataSource>()
        // Records every data source the player is given, and reports each as 1000 ms long and
        // ready at once.
        ShadowMediaPlayer.setMediaInfoProvider { played.add(it); ShadowMediaPlayer.MediaInfo(1000, 0) }
        val (activity, music) = tool(R.id.music_button_layout)
        assertTrue(music is MusicFragment)
        // Row 2 is picked, and it both becomes the player's current index and is handed to the
        // player exactly once.
        musicRow(music, 2).performClick()
        assertEquals(2, Injector.get().musicPlayer.currentIndex)
        assertEquals(1, played.size)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.rl_ask_premium).visibility)

        click(music, R.id.doneButton)
        assertTrue(shown(activity) is Menu2Fragment)
        assertEquals(2, Injector.get().musicPlayer.currentIndex)

        // The last music row is the entry that leads to AddMusicActivity.
        musicRow(menu(activity, R.id.music_button_layout), Injector.get().musicPlayer.allItems.size - 1).performClick()
        assertEquals(AddMusicActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun aFreeUserGetsThePremiumPromptForMusicAddMusicAndStickers() {
        val (activity, music) = tool(R.id.music_button_layout)
        // For a free user, row 1 only brings up the premium prompt.
        musicRow(music, 1).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_ask_premium).visibility)
        click(music, R.id.doneButton)
        // The pick isn't kept, so the current index stays at 0 after Done.
        assertEquals(0, Injector.get().musicPlayer.currentIndex)

        musicRow(menu(activity, R.id.music_button_layout), Injector.get().musicPlayer.allItems.size - 1).performClick()
        ShadowLooper.idleMainLooper()
        // A free user's tap on the last row opens the premium dialog and starts no activity.
        assertTrue(activity.fragmentManager.findFragmentByTag("tag") is PremiumDialogFragment)
        assertEquals(null, shadowOf(activity).nextStartedActivity)
        // Back closes the music tool before the stickers tool is opened.
        activity.onBackPressed()
        ShadowLooper.idleMainLooper()

        val stickers = menu(activity, R.id.stickers_button_layout)
        assertEquals(View.VISIBLE, stickers.view!!.findViewById<View>(R.id.rl_ask_premium).visibility)
        // The tool's grid and the activity's MotionView share the id stickers_view, so each is
        // looked up from its own root.
        val grid = stickers.view!!.findViewById<GridView>(R.id.stickers_view)
        grid.performItemClick(null, 0, 0)
        ShadowLooper.idleMainLooper()
        // A free user's tap on a sticker adds nothing to the overlay.
        assertEquals(0, activity.findViewById<MotionView>(R.id.stickers_view).entities.size)
    }

    /** The overlay is shown and draws over the playing frame: the preview differs from the GifView alone. */
    private fun assertOnThePreview(activity: Editor2Activity, overlay: MotionView) {
        // The overlay has to be visible before its pixels can count.
        assertEquals(View.VISIBLE, overlay.visibility)
        val gif = activity.getGifView()
        // The GifView's parent holds both the frame and the overlays, so drawing it and drawing
        // the GifView alone at the same size must give different bitmaps.
        val preview = gif.parent as View
        fun drawn(view: View) = Bitmap.createBitmap(preview.width, preview.height, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
        assertFalse(drawn(preview).sameAs(drawn(gif)))
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun stickersKeptWithDoneStayOnThePreviewAndMoveOnlyInTheirTool() {
        paid()
        val (activity, stickers) = tool(R.id.stickers_button_layout)
        assertEquals(View.GONE, stickers.view!!.findViewById<View>(R.id.rl_ask_premium).visibility)
        val grid = stickers.view!!.findViewById<GridView>(R.id.stickers_view)
        // Items 3 and 4 add two stickers, and the last one added is the one moved.
        grid.performItemClick(null, 3, 3)
        grid.performItemClick(null, 4, 4)
        ShadowLooper.idleMainLooper()
        val view = activity.findViewById<MotionView>(R.id.stickers_view)
        val entity = view.entities.last()
        val (x, y) = entity.layer.x to entity.layer.y
        // Pressing on the sticker's own position and moving 60 on both axes carries it by that
        // much.
        touch(view, x, y, 0f, 30f, 60f)
        assertEquals(x + 60, entity.layer.x, 1f)
        assertEquals(y + 60, entity.layer.y, 1f)

        click(stickers, R.id.doneButton)
        assertTrue(shown(activity) is Menu2Fragment)
        assertEquals(2, view.entities.size)
        assertOnThePreview(activity, view)
        // Once the tool is closed, the same drag leaves the sticker where it is.
        touch(view, x + 60, y + 60, 0f, 30f)
        assertEquals(x + 60, entity.layer.x, 1f)

        val reopened = menu(activity, R.id.stickers_button_layout)
        // With the tool reopened, stickers take drags again, and moving back by 60 returns it to
        // its first place.
        touch(view, x + 60, y + 60, 0f, -60f)
        assertEquals(x, entity.layer.x, 1f)
        reopened.view!!.findViewById<GridView>(R.id.stickers_view).performItemClick(null, 5, 5)
        // Cancel drops the sticker added in this session and keeps the two from before.
        click(reopened, R.id.cancelButton)
        assertEquals(2, view.entities.size)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theTextToolAddsATextThatFontColourAndSizeChange() {
        val (activity, text) = tool(R.id.text_button_layout)
        val view = activity.findViewById<MotionView>(R.id.texts_view)
        // Opening the text tool adds exactly one text entity, set in the first font.
        val entity = view.entities.single() as TextEntity
        val styles = Injector.get().styles
        assertEquals(styles.fonts.values.first().name, entity.layer.font.name)
        // A tap without movement on the entity opens the text editor dialog, tagged with its class
        // name.
        touch(view, entity.layer.x, entity.layer.y, 0f)
        val editor = activity.fragmentManager.findFragmentByTag(TextEditorDialog::class.java.name) as TextEditorDialog
        editor.view!!.findViewById<EditText>(R.id.text_editor_edit).setText("Hi")
        editor.view!!.findViewById<View>(R.id.text_editor_done).performClick()
        assertEquals("Hi", entity.layer.text)

        // The grids' adapters build item views that act on their own clicks, so a view from
        // getView is clicked directly.
        text.view!!.findViewById<GridView>(R.id.fonts_grid).let { it.adapter.getView(2, null, it).performClick() }
        assertEquals(styles.fonts.values.toList()[2].name, entity.layer.font.name)
        text.view!!.findViewById<GridView>(R.id.colors_grid).let { it.adapter.getView(5, null, it).performClick() }
        // Picking a colour stores its ARGB in the font's id.
        assertEquals(styles.colors.values.toList()[5].argb, entity.layer.font.id)
        val width = entity.bitmap.width
        // Progress 120 sets the font size to 0.5, and the entity redraws its bitmap at a new
        // width.
        text.view!!.findViewById<SeekBar>(R.id.text_size_seekbar).progress = 120
        assertEquals(0.5f, entity.layer.font.size, 0.001f)
        assertNotEquals(width, entity.bitmap.width)

        click(text, R.id.doneButton)
        assertTrue(shown(activity) is Menu2Fragment)
        // Done keeps the single text entity on the preview.
        assertEquals(listOf(entity), view.entities)
        assertOnThePreview(activity, view)
    }
}
