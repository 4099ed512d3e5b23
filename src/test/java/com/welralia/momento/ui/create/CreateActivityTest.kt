/*
 * Drives the create screen over a fake store of three photos: the gallery grid, the strip of
 * chosen photos, the preview that plays them, and the Next and premium buttons. Each test starts
 * with the activity set up and the grid loaded. tapGrid taps cells by position and then waits
 * until the preview plays what was chosen. Ids are read from each item's key after its last slash.
 * Billing state is static and cleared after each test.
 */
package com.welralia.momento.ui.create

import android.content.Intent
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.welralia.momento.FakeMediaStore
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.app.MomentoApplication
import com.welralia.momento.billing.SubscriptionManager
import com.welralia.momento.model.CacheKey
import com.welralia.momento.ui.create.adapter.GalleryTouchCallback
import com.welralia.momento.ui.editor2.Editor2Activity
import com.welralia.momento.ui.gif.GifPresenter
import com.welralia.momento.ui.gif.GifView
import com.welralia.momento.ui.premium.PremiumDialogFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = MomentoApplication::class)
class CreateActivityTest {
    @get:Rule
    val dir = TemporaryFolder()

    private lateinit var store: FakeMediaStore
    private lateinit var controller: ActivityController<CreateActivity>
    private lateinit var activity: CreateActivity

    @Before
    fun setUp() {
        store = FakeMediaStore.install()
        // Newest first the ids run 2, 3, 1.
        store.addImage(dir.root, 1, 1_000)
        store.addImage(dir.root, 2, 30_000)
        store.addImage(dir.root, 3, 20_000)
        controller = Robolectric.buildActivity(CreateActivity::class.java).setup()
        activity = controller.get()
        // setup takes the activity through create, start and resume, but the grid fills only after
        // the media load, so the test waits for all three cells.
        idleUntil { grid().adapter!!.itemCount == 3 }
    }

    @After
    fun tearDown() {
        BillingClient.PURCHASES.clear()
        BillingClient.SKU_DETAILS.clear()
    }

    private fun grid() = activity.findViewById<RecyclerView>(R.id.rv_gallery)
    private fun strip() = activity.findViewById<RecyclerView>(R.id.rv_chosen)
    private fun ids(items: List<CacheKey>) = items.map { it.key().substringAfterLast('/') }
    private fun chosen() = ids(activity.presenter.getItems())
    /**
     * The ids the preview is playing, read from the GifView's presenter.
     */
    private fun preview() = ids((activity.findViewById<GifView>(R.id.gv_gifview).presenter as GifPresenter).sources)

    // Glide's blocking loads end only while the main looper runs, so each test waits for the
    // preview it started before it ends.
    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            // Fails after 10 s of real time rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(5)
        }
    }

    private fun tapGrid(vararg positions: Int) {
        for (position in positions) {
            // A cell has no view holder until it is laid out, so each tap first waits for its
            // cell.
            idleUntil { grid().findViewHolderForAdapterPosition(position) != null }
            grid().findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        }
        // The preview counts as caught up when it plays the chosen ids either once or twice over
        // in a row.
        idleUntil { preview() == chosen() || preview() == chosen() + chosen() }
    }

    private fun tap(id: Int) {
        activity.findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * findFragmentByTag gives null when no dialog is shown, and the cast then fails the test.
     */
    private fun dialog() = activity.fragmentManager.findFragmentByTag("tag") as PremiumDialogFragment

    @Test
    fun gridIsNewestFirstAndTapsFillTheStripInOrder() {
        // Newest first by DATE_TAKEN: 30_000 ms for 2, 20_000 for 3 and 1_000 for 1.
        assertEquals(listOf("2", "3", "1"), ids((grid().adapter as DiffImageAdapter).dataset))
        idleUntil { grid().findViewHolderForAdapterPosition(2) != null }
        grid().findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        // The strip is told of the new item.
        assertTrue(strip().hasPendingAdapterUpdates())
        // Taps 0 and 1 add 2 and then 3 after the 1, so the strip keeps tap order 1, 2, 3.
        tapGrid(0, 1)
        assertEquals(listOf("1", "2", "3"), chosen())
        // The strip must show its three cells before one of them can be tapped.
        idleUntil { strip().childCount == 3 }

        // Tapping a chosen item removes it.
        strip().findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        // Tapping position 1 dropped 2, and the rest keep their order.
        assertEquals(listOf("1", "3"), chosen())
        idleUntil { strip().childCount == 2 && preview() == chosen() }
    }

    @Test
    fun comingBackUpdatesTheGrid() {
        // removeAt(0) drops photo 1, the first row added; photo 4 is newer than all the others.
        store.images.removeAt(0)
        store.addImage(dir.root, 4, 40_000)
        // Pausing and resuming is what makes the screen read the store again.
        controller.pause().resume()
        idleUntil { ids((grid().adapter as DiffImageAdapter).dataset) == listOf("4", "2", "3") }
        tapGrid(0, 1)
        // Positions follow the new order, so taps 0 and 1 choose 4 and 2.
        assertEquals(listOf("4", "2"), chosen())
    }

    @Test
    fun aPhotoWhoseFileIsGoneIsChosenWithoutACrash() {
        val crashes = mutableListOf<Throwable>()
        val thread = Thread.currentThread()
        val handler = thread.uncaughtExceptionHandler
        // Uncaught exceptions from work run on this thread, which also runs the main looper, are
        // gathered for the assert below.
        thread.setUncaughtExceptionHandler { _, e -> crashes.add(e) }
        try {
            // Photo 2's file goes while its row stays, so it is still at grid position 0 and gets
            // tapped.
            java.io.File(dir.root, "IMG_2.jpg").delete()
            tapGrid(0, 1)
            assertEquals(emptyList<Throwable>(), crashes)
        } finally {
            // The earlier handler is put back even when an assert fails.
            thread.uncaughtExceptionHandler = handler
        }
    }

    @Test
    fun dragReordersAndThePreviewPlaysTheChosenSet() {
        // Taps 2, 0 and 1 choose photos 1, 2 and 3.
        tapGrid(2, 0, 1)
        assertEquals(listOf("1", "2", "3"), preview())
        idleUntil { strip().findViewHolderForAdapterPosition(2) != null }
        // onMove is called as a drag would call it, moving the first chosen item to position 2, so
        // 1 ends last.
        GalleryTouchCallback(strip().adapter as ImageListAdapter)
                .onMove(strip(), strip().findViewHolderForAdapterPosition(0)!!, strip().findViewHolderForAdapterPosition(2)!!)
        assertEquals(listOf("2", "3", "1"), chosen())
        idleUntil { preview() == listOf("2", "3", "1") }
    }

    @Test
    fun unpaidNextImportsNothingAndPremiumShowsTheDialog() {
        // The store offers the subscription, so the premium dialog has a price to show.
        BillingClient.SKU_DETAILS.add(SkuDetails(SubscriptionManager.YEARLY_SKU, "$11.99", 11_990_000, "USD"))
        Injector.get().subscriptionManager.startConnection()
        tapGrid(2, 0, 1)
        tap(R.id.tv_next)
        // Next without a purchase starts no activity and caches nothing; the premium dialog it
        // shows instead is found by dialog() below.
        assertNull(shadowOf(activity).nextStartedActivity)
        assertTrue(Injector.get().momentCache.loadAll().isEmpty())

        // Dismissing first shows that the premium button opens the dialog on its own, not only
        // Next.
        dialog().dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        tap(R.id.btn_premium)
        assertTrue(dialog().isAdded)
    }

    @Test
    fun paidNextSavesTheMomentAndOpensTheEditor() {
        BillingClient.completePurchase(Purchase(SubscriptionManager.YEARLY_SKU, "{}", "sig"))
        // The gallery has loaded the moments, as on the app's start.
        runBlocking { Injector.get().repository.loadMoments() }
        // A single photo is no moment.
        tapGrid(2)
        tap(R.id.tv_next)
        // A single chosen photo starts nothing.
        assertNull(shadowOf(activity).nextStartedActivity)

        // Taps 0 and 1 add 2 and 3 after the 1 already chosen.
        tapGrid(0, 1)
        tap(R.id.tv_next)
        val intent: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(Editor2Activity::class.java.name, intent.component!!.className)
        val key = intent.getStringExtra("moment_key")!!
        // The key handed to the editor loads back the three photos in strip order.
        assertEquals(listOf("1", "2", "3"), ids(Injector.get().momentCache.load(key)!!.images))
        assertTrue(activity.isFinishing)
        // The repository's moment list now includes the saved moment.
        assertTrue(runBlocking { Injector.get().repository.loadMoments() }.containsKey(key))
    }
}
