/*
 * Opens SettingsPrefActivity under Robolectric, with the application loaded lazily, and checks
 * what each preference row does. The rows cover feedback, web pages, rating, restoring hidden
 * moments, the share menu, and the premium row for free and paying users. Billing state comes from
 * the static PURCHASES and SKU_DETAILS lists on BillingClient: tests fill them before open, and
 * the After method empties them so one test's purchases never carry into the next. click scrolls a
 * row into view and clicks it where it is laid out, failing if the row sits under the toolbar or
 * past the window.
 */
package com.welralia.momento.ui.settings

import android.content.DialogInterface
import android.content.Intent
import android.preference.PreferenceFragment
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.billing.SubscriptionManager
import com.welralia.momento.model.MediaSet
import com.welralia.momento.ui.premium.PremiumDialogFragment
import io.smooch.ui.ConversationActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyLoad.ON)
class SettingsPrefActivityTest {
    /**
     * The expected row order; a key's index here is the list position click uses.
     */
    private val keys = listOf("key_send_feedback", "key_social_pref", "key_restore_hidden", "key_premium_pref",
            "key_rate_me", "key_faq_pref", "key_privacy_pref", "key_ack_pref", "key_agreement_pref")

    private lateinit var activity: SettingsPrefActivity

    @After
    fun clearBilling() {
        BillingClient.PURCHASES.clear()
        BillingClient.SKU_DETAILS.clear()
    }

    private fun open(): SettingsPrefActivity {
        activity = Robolectric.setupActivity(SettingsPrefActivity::class.java)
        ShadowLooper.idleMainLooper()
        return activity
    }

    /**
     * Looked up on each use, since the fragment exists only after open.
     */
    private val fragment get() = activity.fragmentManager.findFragmentById(R.id.content_frame) as PreferenceFragment
    private val rows get() = fragment.view.findViewById<ListView>(android.R.id.list)

    /** Clicks the row as laid out on the screen, scrolled into the window under the toolbar. */
    private fun click(key: String) {
        val position = keys.indexOf(key)
        // setSelection scrolls the row into the laid-out window; child views are indexed from the
        // first visible position, not from zero.
        rows.setSelection(position)
        ShadowLooper.idleMainLooper()
        val row = rows.getChildAt(position - rows.firstVisiblePosition)
        // The row's top in window coordinates, compared below with the toolbar's bottom and the
        // decor view's height.
        val top = IntArray(2).also { row.getLocationInWindow(it) }[1]
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
        // The key is the failure message, so a hidden or clipped row is named.
        assertTrue(key, row.height > 0 && top >= toolbar.bottom && top + row.height <= activity.window.decorView.height)
        // performItemClick goes through the list's item-click path with the row's view, position
        // and id.
        rows.performItemClick(row, position, rows.getItemIdAtPosition(position))
        ShadowLooper.idleMainLooper()
    }

    private fun checkmark() = (fragment.findPreference("key_premium_pref") as PremiumPreference).checkmark

    @Test
    fun opensWithEveryRowAndNoCheckmarkForAFreeUser() {
        open()
        val adapter = rows.adapter
        // The adapter lists every row as a Preference, in exactly the order of keys.
        assertEquals(keys, (0 until adapter.count).map { (adapter.getItem(it) as android.preference.Preference).key })
        assertTrue(fragment.findPreference("key_social_pref") is SocialPreference)
        // A free user's premium row hides its checkmark.
        assertEquals(View.INVISIBLE, checkmark().visibility)
    }

    @Test
    fun feedbackOpensTheConversation() {
        open()
        click("key_send_feedback")
        assertEquals(ConversationActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun pageRowsOpenTheirPagesInTheWebView() {
        open()
        val pages = mapOf("key_faq_pref" to (R.string.faq to R.string.url_faq),
                "key_privacy_pref" to (R.string.privacy_policy to R.string.url_privacy),
                "key_ack_pref" to (R.string.acknowledgements to R.string.url_ack),
                "key_agreement_pref" to (R.string.user_agreement to R.string.url_user_agreement))
        var last: Intent? = null
        // Each page row starts WebviewActivity with its title in EXTRA_TITLE and its URL in
        // EXTRA_URL.
        for ((key, page) in pages) {
            click(key)
            last = shadowOf(activity).nextStartedActivity
            assertEquals(WebviewActivity::class.java.name, last.component!!.className)
            assertEquals(activity.getString(page.first), last.getCharSequenceExtra("EXTRA_TITLE").toString())
            assertEquals(activity.getString(page.second), last.getStringExtra("EXTRA_URL"))
        }
        // The last intent from the loop, the user agreement, is launched for real, to check that
        // the activity takes its title and loads its URL from those extras.
        val web = Robolectric.buildActivity(WebviewActivity::class.java, last).setup().get()
        assertEquals(activity.getString(R.string.user_agreement), web.title.toString())
        assertEquals(activity.getString(R.string.url_user_agreement), shadowOf(web.findViewById<WebView>(R.id.webview)).lastLoadedUrl)
    }

    @Test
    fun rateOpensTheStoreListing() {
        open()
        click("key_rate_me")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The rating row opens a market: details link for the app's package.
        assertEquals("market://details?id=com.welralia.momento", intent.dataString)
    }

    @Test
    fun restoreAfterYesBringsHiddenMomentsBack() {
        open()
        val storage = Injector.get().momentStorage
        // storage.remove hides a moment; after the restore dialog is confirmed, getAllMoments is
        // expected to be empty.
        storage.remove(MediaSet("moment-1", emptyList()))
        click("key_restore_hidden")
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(storage.getAllMoments().isEmpty())
    }

    @Test
    fun shareMenuSendsTheInvite() {
        open()
        // The share item uses an action view, so the click goes to that view and not through the
        // menu.
        activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_share).actionView.performClick()
        val chooser = shadowOf(activity).nextStartedActivity
        // The started intent is a chooser, and the SEND intent travels inside it as EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains("check it out"))
    }

    @Test
    fun premiumRowShowsTheMonthlyPriceAndThePurchaseLeavesTheUserFree() {
        // A yearly price of 29.99, or 29,990,000 micros, divided by 12 is about 2.499, and the
        // row's dialog is expected to show text containing 2.49.
        BillingClient.SKU_DETAILS.add(SkuDetails(SubscriptionManager.YEARLY_SKU, "$29.99", 29990000, "USD"))
        open()
        click("key_premium_pref")
        // The premium row shows PremiumDialogFragment under the tag "tag".
        val dialog = activity.fragmentManager.findFragmentByTag("tag") as PremiumDialogFragment
        val view = dialog.view!!
        assertTrue(view.findViewById<TextView>(R.id.tv_price).text.toString().contains("2.49"))
        // With nothing added to PURCHASES, isPremium is expected to stay false after tapping the
        // offer.
        view.findViewById<View>(R.id.cl_premium).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(Injector.get().subscriptionManager.isPremium())
        // Closing the dialog leaves the row's checkmark hidden.
        view.findViewById<View>(R.id.btn_close).performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.INVISIBLE, checkmark().visibility)
    }

    @Test
    fun paidUserSeesTheCheckmarkAndThePremiumRowOpensTheSubscriptionPage() {
        // A purchase of the yearly SKU present at open makes the user count as paying.
        BillingClient.PURCHASES.add(Purchase(SubscriptionManager.YEARLY_SKU, "{}", "sig"))
        BillingClient.SKU_DETAILS.add(SkuDetails(SubscriptionManager.YEARLY_SKU, "$29.99", 29990000, "USD"))
        open()
        assertEquals(View.VISIBLE, checkmark().visibility)
        click("key_premium_pref")
        val page = shadowOf(activity).nextStartedActivity.dataString!!
        // For a paying user the row opens a page whose URL names the SKU and the app's package.
        assertTrue(page.contains("sku=${SubscriptionManager.YEARLY_SKU}&package=com.welralia.momento"))
    }
}
