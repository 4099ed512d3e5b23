/*
 * Exercises the app's core through its injected component: that bindings exist and are singletons,
 * media scanning into moments, the music list and the purchase flow. The scan test uses the fake
 * media store, and the purchase test sets a local mock server as ApiClient's Retrofit. Static
 * state, namely the purchases list and that Retrofit, is reset after each test so no test leaks
 * into the next.
 */
package com.welralia.momento.app

import android.app.Application
import android.os.Environment
import org.robolectric.RuntimeEnvironment
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.gson.JsonParser
import com.welralia.momento.FakeMediaStore
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.model.AddOption
import com.welralia.momento.model.MediaSet
import com.welralia.momento.model.NoneOption
import com.welralia.momento.model.UriOption
import com.welralia.momento.model.ValueOption
import com.welralia.momento.network.ApiClient
import com.welralia.momento.storage.MediaScanner
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppCoreTest {
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Purchases are kept statically, so a purchase completed in one test would make the next
        // test's user paid.
        BillingClient.PURCHASES.clear()
        // No later test then sends requests to this test's shut-down mock server.
        ApiClient.retrofit = null
    }

    @Test
    fun startBuildsOneComponentThatHandsOutEachBinding() {
        val component = Injector.get()
        assertTrue(app is MomentoApplication)
        assertSame(app, component.application)
        for (get in listOf({ component.coroutineContexts }, { component.framesCache }, { component.repository },
                { component.momentStorage }, { component.momentCache }, { component.analytics }, { component.appUtils },
                { component.interstitialAds }, { component.subscriptionManager }, { component.filters() },
                { component.musicPlayer }, { component.stickers }, { component.styles }, { component.fontProvider })) {
            // Each binding is fetched twice, so a getter that builds a new object per call fails
            // the assertSame.
            assertNotNull(get())
            assertSame(get(), get())
        }
        assertFalse(component.subscriptionManager.isPremium())
    }

    @Test
    fun scanGroupsClosePhotosAndHonoursHiddenAndImportedMoments() = runBlocking {
        val store = FakeMediaStore.install()
        val dir = app.filesDir
        // Photos 1 to 3 are 2 s apart, from 102_000 to 106_000 ms, while 4 and 5 are hundreds of
        // seconds from anything, so only the first three form a moment.
        for (i in 1..3) store.addImage(dir, i.toLong(), 100_000L + i * 2000)
        store.addImage(dir, 4, 500_000)
        store.addImage(dir, 5, 900_000)
        val scanner = MediaScanner(app)

        val moments = scanner.scanAll()
        assertEquals(1, moments.size)
        val moment = moments.values.first()
        // The moment lists its photos newest first, so the ids come out 3, 2, 1.
        assertEquals(listOf("3", "2", "1"), moment.images.map { it.uri.substringAfterLast('/') })

        val imported = MediaSet("imported", listOf(scanner.listMedia()[0]))
        Injector.get().momentCache.save(imported)
        Injector.get().momentStorage.remove(moment)

        // After the remove, only the cached imported moment is left in a scan; restoreAll then
        // brings the removed one back, making two.
        assertEquals(listOf("imported"), scanner.scanAll().keys.toList())
        Injector.get().momentStorage.restoreAll()
        assertEquals(2, scanner.scanAll().size)
    }

    @Test
    fun musicListsPresetsThenUserTracksThenAdd() {
        File(app.filesDir, "user-music").mkdirs()
        File(app.filesDir, "user-music/song.mp3").writeText("x")
        val player = Injector.get().musicPlayer
        player.reload()

        val items = player.allItems
        // 15 items: the none entry, 12 presets, the one user track and the add entry.
        assertEquals(15, items.size)
        assertTrue(items[0] is NoneOption)
        assertTrue(items.subList(1, 13).all { it is ValueOption })
        // The track is named by its file name without the .mp3 extension.
        assertEquals("song", (items[13] as UriOption).name)
        assertTrue(items[14] is AddOption)
    }

    @Test
    fun completedPurchaseMakesUserPaidAndIsSentForVerification() {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("{}"))
        ApiClient.retrofit = Retrofit.Builder().baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create()).build()
        val billing = Injector.get().subscriptionManager

        BillingClient.completePurchase(Purchase("yearly", "{\"orderId\":\"1\"}", "sig"))

        assertTrue(billing.isPremium())
        // takeRequest waits up to 5 s; a null result means no request came, and the !! then fails
        // the test.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST /verifyReceipt", request.method + " " + request.path)
        // The body holds the product id as identifier, the signature inside receipt and the user
        // id as uuid.
        val body = JsonParser().parse(request.body.readUtf8()).asJsonObject
        assertEquals("yearly", body["identifier"].asString)
        assertEquals("sig", body["receipt"].asJsonObject["signature"].asString)
        assertEquals(billing.userId(), body["uuid"].asString)
        server.shutdown()
    }
}
