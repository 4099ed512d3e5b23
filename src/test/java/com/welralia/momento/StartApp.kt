/*
 * Fills the fake store and builds the launch activity through its whole start-up. It then pumps
 * the paused main looper in 20 ms steps while real time passes for background loads, and finally
 * dumps the visible text and a drawn screenshot. The loop is capped, so the dump happens even if
 * loading never ends.
 */
package com.welralia.momento

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Assume.assumeTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * The start command (README): `mvn -B test -Dtest=StartApp -Dstart=true` (add -Dmedia=none for an
 * empty MediaStore). Starts the manifest's launcher activity over a MediaStore holding three bursts
 * of photos it makes, lets the main looper run until the gallery has loaded and its previews have
 * played a while, prints the texts on screen and writes target/start.png. Skipped in a normal run.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        // Without the property the test counts as skipped, not failed.
        assumeTrue(System.getProperty("start") == "true")
        val store = FakeMediaStore.install()
        val dir = Files.createTempDirectory("media").toFile()
        val colors = intArrayOf(0xFFE53935.toInt(), 0xFFFDD835.toInt(), 0xFF43A047.toInt(), 0xFF1E88E5.toInt())
        val now = System.currentTimeMillis()
        if (System.getProperty("media") != "none") {
            for (burst in 0..2) for (i in 0..3) {
                // Ids run 1 to 12, and burst b lies b hours back with its photos a second apart.
                // So burst 1, photo 2 gets id 7, time now minus 3_602_000 ms and colour index (1 +
                // 2) % 4 = 3.
                store.addImage(dir, burst * 4L + i + 1, now - burst * 3_600_000L - i * 1000, 240, 180, colors[(burst + i) % 4])
            }
        }

        val app = RuntimeEnvironment.getApplication()
        // The activity class is read from the manifest's launcher entry, so no class is named
        // here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch)
                .setup().get()
        // Until the gallery has loaded, then 100 more rounds for Glide to show the previews.
        var loaded = 0
        for (round in 0 until 1000) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(10)
            // && short-circuits, so loaded only counts rounds after the spinner is gone; the loop
            // ends on the 100th such round or after 1000 rounds in all.
            if (activity.findViewById<View>(R.id.pb_loading).visibility == View.GONE && ++loaded == 100) break
        }

        val root = activity.window.decorView
        texts(root).forEach { println(it) }
        println("Gallery: ${activity.findViewById<RecyclerView>(R.id.rv_preview).adapter!!.itemCount} moments")
        // Native graphics mode makes draw fill the bitmap with real pixels, at the decor view's
        // laid-out size.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/start.png")
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: ${png.absolutePath}")
    }

    /**
     * Walks depth first; a view that is not visible hides its whole subtree, and buttons count
     * too, being TextViews.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
