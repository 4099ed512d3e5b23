/*
 * Drives the editor activity under Robolectric with real drawing, starting from a moment built out
 * of fake photos. The moment is saved in the moment cache and the repository is reloaded before
 * the activity is built, so the "moment_key" extra can resolve it. Each test then works through
 * the same screen a user would: the navigation host's current destination, the save and share
 * buttons, the premium prompt. It checks the results that reach the platform: started intents,
 * toasts, files under external storage and media-scanner paths. Purchases in BillingClient are
 * cleared after each test so paid state never carries over.
 */
package com.welralia.momento.ui.editor2

import com.welralia.momento.until
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Environment
import android.util.Size
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.welralia.momento.FakeMediaStore
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.MediaSet
import com.welralia.momento.storage.MediaScanner
import com.welralia.momento.ui.SplashActivity
import com.welralia.momento.ui.editor2.editorFragments.Menu2Fragment
import com.welralia.momento.ui.premium.PremiumDialogFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Editor2ActivityTest {
    /**
     * The Robolectric application, used for its files directory, strings and resource ids.
     */
    private val app = RuntimeEnvironment.getApplication()

    /** A moment of three photos in the moment cache, opened in the editor by the given key. */
    private fun open(key: String): Editor2Activity {
        // Photo ids run 1 to 3 and are taken 2000 apart from 100000, so blue is the oldest photo
        // and red the newest.
        val store = FakeMediaStore.install()
        listOf(Color.BLUE, Color.GREEN, Color.RED).forEachIndexed { i, color ->
            store.addImage(app.filesDir, i + 1L, 100_000L + i * 2000, color = color)
        }
        // Both calls finish before the activity exists, so its first lookup of the key already
        // sees the saved moment.
        runBlocking {
            Injector.get().momentCache.save(MediaSet("imported", MediaScanner(app).listMedia()))
            Injector.get().repository.loadMoments()
        }
        // setup() takes the activity through create, start and resume in one step.
        return Robolectric.buildActivity(Editor2Activity::class.java, Intent().putExtra("moment_key", key)).setup().get()
    }

    @After
    fun tearDown() {
        // Purchases kept on BillingClient outlive a single test, so a purchase made in one test
        // would otherwise turn the user paid in the next.
        BillingClient.PURCHASES.clear()
    }

    /**
     * The nav host fragment's own child manager holds the current destination, so the same id is
     * looked up twice, once at each level.
     */
    private fun shown(activity: Editor2Activity): Fragment? =
            activity.supportFragmentManager.findFragmentById(R.id.editor_nav_host)!!.childFragmentManager.findFragmentById(R.id.editor_nav_host)

    /** Opens the moment and waits until its three frames have each been on screen. */
    private fun playing(): Editor2Activity {
        val activity = open("imported")
        // Distinct bitmaps seen on the GifView; three of them means every photo has been drawn at
        // least once.
        val frames = mutableSetOf<Any>()
        until("three frames played") {
            (activity.getGifView().gifView.drawable as? BitmapDrawable)?.let { frames.add(it.bitmap) }
            frames.size >= 3
        }
        return activity
    }

    /** The strongest of a colour's red, green and blue, as that pure colour. */
    private fun dominant(rgb: Int) = listOf(Color.RED to Color.red(rgb), Color.GREEN to Color.green(rgb), Color.BLUE to Color.blue(rgb)).maxByOrNull { it.second }!!.first

    /**
     * single() fails on zero or several matches, so each test may write only one file with a given
     * suffix.
     */
    private fun momento(suffix: String) = File(Environment.getExternalStorageDirectory(), "Momento").listFiles()!!.single { it.name.endsWith(suffix) }

    @Test
    fun playsTheMomentUnderTheEditorTitle() {
        val activity = playing()

        assertEquals(app.getString(R.string.editor), activity.findViewById<TextView>(R.id.title_toolbar_textview).text.toString())
    }

    @Test
    fun anUnknownMomentGoesBackToTheStart() {
        // "gone" was never saved in the cache, so the editor has no moment to show.
        val activity = open("gone")
        until("left the editor") { activity.isFinishing }

        assertEquals(SplashActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun eachMenuButtonOpensItsToolAndDoneCancelOrBackComeBack() {
        val activity = open("imported")
        // Lets the menu fragment reach the screen before its buttons are looked up.
        ShadowLooper.idleMainLooper()
        val tools = listOf(R.id.speed_button_layout to "Speed2Fragment", R.id.direction_button_layout to "Direction2Fragment",
                R.id.trim_button_layout to "TrimFragment", R.id.filters_button_layout to "FilterFragment",
                R.id.contrast_button_layout to "ContrastFragment", R.id.music_button_layout to "MusicFragment",
                R.id.stickers_button_layout to "StickersFragment", R.id.text_button_layout to "TextFragment")
        // The index picks the way out of each tool, so Done, Cancel and Back are each tried on
        // about a third of the tools: 0 Done, 1 Cancel, 2 Back, 3 Done again.
        tools.forEachIndexed { i, (button, name) ->
            val tool = "com.welralia.momento.ui.editor2.editorFragments.$name"
            val icon = shown(activity)!!.view!!.findViewById<View>(button).findViewById<View>(R.id.menu_button_icon)
            // Navigating to a destination whose class can't be loaded throws
            // Fragment.InstantiationException, and its message names that class.
            if (runCatching { Class.forName(tool) }.isFailure) {
                // A tool not yet in the build: the graph still leads its button to it.
                val e = assertThrows(Fragment.InstantiationException::class.java) { icon.performClick() }
                assertTrue(e.message!!.contains(tool))
                return@forEachIndexed
            }
            icon.performClick()
            ShadowLooper.idleMainLooper()
            assertEquals(tool, shown(activity)!!.javaClass.name)
            // The tools' own layouts name their Done and Cancel buttons.
            val button = { id: String -> shown(activity)!!.view!!.findViewById<View>(app.resources.getIdentifier(id, "id", app.packageName)) }
            // Whatever way the tool is left, the nav host must end up back on Menu2Fragment.
            when (i % 3) {
                0 -> button("doneButton").performClick()
                1 -> button("cancelButton").performClick()
                else -> activity.onBackPressed()
            }
            ShadowLooper.idleMainLooper()
            assertTrue(shown(activity) is Menu2Fragment)
        }
    }

    @Test
    fun aTrackShowsAFreeUserThePremiumPromptThatOpensTheOfferButNotAPaidOne() {
        val activity = open("imported")
        val prompt = activity.findViewById<View>(R.id.rl_ask_premium)
        // Index 1 is a track that needs premium, since choosing it shows the prompt to a free
        // user.
        val track = Injector.get().musicPlayer.allItems[1]
        activity.presenter.selectMusic(track)
        assertEquals(View.VISIBLE, prompt.visibility)

        activity.findViewById<View>(R.id.btn_premium).performClick()
        // The premium dialog lives in the platform fragment manager, so its pending transaction
        // has to run before the tag lookup can find it.
        activity.fragmentManager.executePendingTransactions()
        assertTrue(activity.fragmentManager.findFragmentByTag("tag") is PremiumDialogFragment)

        // After this purchase the same track hides the prompt, so it is the purchase alone that
        // controls it.
        BillingClient.completePurchase(Purchase("yearly", "{}", "signature"))
        activity.presenter.selectMusic(track)
        assertEquals(View.GONE, prompt.visibility)
    }

    @Test
    fun saveAsGifWritesTheFileAndScansIt() {
        val activity = playing()
        // The frames were loaded at up to 1280 pixels; a small GIF encodes faster.
        activity.presenter.setCanvasSize(Size(64, 48))
        shown(activity)!!.view!!.findViewById<View>(R.id.save_button).performClick()
        // The first item of the save dialog's list is the GIF choice.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.listView.performItemClick(null, 0, 0)
        until("saved") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.moment_saved) }

        val gif = momento(".gif")
        val reader = ImageIO.getImageReadersByFormatName("gif").next()
        reader.input = ImageIO.createImageInputStream(gif)
        // The moment's photos, newest first, as the loop plays them: red, green, blue, green.
        val centres = (0 until reader.getNumImages(true)).map { reader.read(it).let { frame -> frame.getRGB(frame.width / 2, frame.height / 2) } }
        // Only the strongest channel of each frame's centre pixel is compared, which allows for
        // colour loss when the frame is encoded into the GIF palette.
        assertEquals(listOf(Color.RED, Color.GREEN, Color.BLUE, Color.GREEN), centres.map { dominant(it) })
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(gif.toString()))
    }

    @Test
    fun shareEncodesAVideoAndSendsItThroughTheFileProvider() {
        // The fake encoder's buffers hold one 1280 by 1280 frame at 1.5 bytes per pixel, and it
        // copies each input buffer straight to the output.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(1280 * 1280 * 3 / 2, 1280 * 1280 * 3 / 2) { input, out -> out.put(input) })
        val activity = playing()
        shown(activity)!!.view!!.findViewById<View>(R.id.share_button).performClick()
        // Encoding runs in the background, so the test waits until some activity has been started.
        until("shared") { shadowOf(activity).peekNextStartedActivity() != null }

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream must come from the app's FileProvider under the "momento" path and
        // name the very file that was written to storage.
        assertEquals("content://${app.packageName}.fileprovider/momento/${momento(".mp4").name}", uri.toString())
        assertTrue(momento(".mp4").length() > 0)
    }
}
