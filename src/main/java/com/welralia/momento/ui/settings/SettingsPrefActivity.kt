/*
 * Builds the settings screen. The activity sets up a toolbar with up navigation and a share
 * action, loads SettingsFragment into the content frame, and resizes the preference list to fit
 * its rows on every resume. The fragment inflates the preference XML and attaches click listeners
 * to its entries. These open support chat, confirm restoring hidden moments, show the premium
 * dialog or the store's subscription page, open the store listing, or load help and legal pages in
 * WebviewActivity. Most of these actions also report an analytics event through the injected
 * analytics object.
 */
package com.welralia.momento.ui.settings

import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Bundle
import android.preference.EditTextPreference
import android.preference.ListPreference
import android.preference.Preference
import android.preference.PreferenceFragment
import android.preference.RingtonePreference
import android.support.v7.app.AlertDialog
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ListView
import android.widget.Toast
import com.welralia.momento.R
import com.welralia.momento.analytics2.Injector
import com.welralia.momento.ui.premium.PremiumDialogFragment
import io.smooch.ui.ConversationActivity

/**
 * Settings screen with a toolbar and the list of application preferences.
 */
class SettingsPrefActivity : DelegatingPreferenceActivity() {
    /**
     * Assigned in onCreate and read by the runnable posted there, so neither field may be touched
     * before onCreate runs.
     */
    lateinit var toolbar:Toolbar
    lateinit var listview:ListView
    /**
     * Resolved from the injector when the activity object is constructed, before onCreate.
     */
    val analytics = Injector.get().analytics

    // Sets the list's height to the total height of its rows.
    fun fitListViewToContent(listView:ListView){
        // With no adapter set, the list keeps whatever height it already has.
        val listAdapter = listView.adapter ?: return
        val desiredWidth:Int = View.MeasureSpec.makeMeasureSpec(listView.width, View.MeasureSpec.UNSPECIFIED)
        var totalHeight:Int = 0
        // The previous row view is handed back to getView as the convertView, so an adapter that
        // recycles views can reuse one view for every row instead of inflating one per row.
        var view:View? = null
        var i = 0
        var count = listAdapter.count
        while (i < count) {
            view = listAdapter.getView(i, view, listView)
            // A row inflated outside a parent has no layout params, so the first row is given some
            // before it is measured; later rows are usually the same recycled view.
            if (i == 0)
                view!!.layoutParams = ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT)

            view!!.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED)
            totalHeight += view.measuredHeight
            i += 1
        }
        val params:ViewGroup.LayoutParams = listView.layoutParams
        // Dividers sit only between rows, so n rows add n-1 dividers. For example, 5 rows of 48 px
        // with 2 px dividers give 240 + 4 * 2 = 248 px.
        params.height = totalHeight + listView.dividerHeight * (listAdapter.count - 1)
        listView.layoutParams = params

    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.settings_activity)
        toolbar = findViewById(R.id.toolbar)
        listview = findViewById(android.R.id.list)
        // post runs the change after the toolbar has been laid out, when its height is known;
        // before layout it reads 0. The list then starts at ten toolbar heights until onResume
        // refits it.
        toolbar.post(Runnable{ listview.layoutParams.height = toolbar.height * 10 })
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        // replace clears whatever is in content_frame. The commit runs asynchronously, so the
        // fragment's preferences exist only after the transaction executes.
        fragmentManager.beginTransaction().replace(R.id.content_frame, SettingsFragment()).commit()
        analytics.trackOpenSettings()
    }

    override fun onResume() {
        super.onResume()

        // listView here is the inherited list getter, not the listview field set in onCreate.
        // Refitting on each resume keeps the height in step with the current rows.
        fitListViewToContent(listView)

    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.settings_menu, menu)
        // The share item has an ImageView as its action view, so its taps arrive through this
        // click listener and never reach onOptionsItemSelected.
        var share = menu?.findItem(R.id.action_share)?.actionView as ImageView
        share.setOnClickListener(View.OnClickListener {
            analytics.trackInvite()
            // ACTION_SEND with text/plain lets any app that accepts plain text receive the subject
            // and message. createChooser asks the user every time rather than using a default app.
            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Share Loopster with friends!")
            shareIntent.putExtra(Intent.EXTRA_TEXT, "Hey, I've been sharing some cool GIFs I made with Loopster, check it out: https://www.loopster.example")
            startActivity(Intent.createChooser(shareIntent, "Share with..."))
        })
        // Returning true lets the inflated menu be displayed.
        return true
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The toolbar's up arrow acts as the back button. The item is still passed on to super
            // afterwards.
            android.R.id.home -> {
                onBackPressed()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * A preference value change listener that updates the preference's summary
         * to reflect its new value.
         */
        private val summaryListener:Preference.OnPreferenceChangeListener = (Preference.OnPreferenceChangeListener { preference, value ->
                    val stringValue:String = value.toString()

                    if (preference is ListPreference) {
                        // For list preferences, look up the correct display value in
                        // the preference's 'entries' list.
                        val index = preference.findIndexOfValue(stringValue)

                        // Set the summary to reflect the new value.
                        preference.summary = if (index >= 0) {
                            preference.entries[index]
                        } else {
                            null
                        }

                    } else if (preference is RingtonePreference) {
                        // For ringtone preferences, look up the correct display value
                        // using RingtoneManager.
                        if (!TextUtils.isEmpty(stringValue)) {
                            val ringtone = RingtoneManager.getRingtone(
                                    preference.context, Uri.parse(stringValue))
                            if (ringtone != null) {
                                // Set the summary to reflect the new ringtone display
                                // name.
                                val name = ringtone.getTitle(preference.context)
                                preference.summary = name
                            }
                        }

                    } else if (preference is EditTextPreference) {
                        // Only the gallery name shows its value as the summary.
                        if (preference.key == "key_gallery_name") {
                            // Set the summary to reflect the new value.
                            preference.summary = stringValue
                        }
                    } else {
                        // For all other preferences, set the summary to the value's
                        // simple string representation.
                        preference.summary = stringValue
                    }
                    true
                })
        private val TAG = SettingsPrefActivity::class.java.simpleName
    }




    /**
     * Inflates the preference list and wires each clickable entry to its action. All wiring
     * happens in onCreate, so the listeners exist as soon as the preferences do.
     */
    class SettingsFragment : PreferenceFragment() {

        val analytics = Injector.get().analytics

        /**
         * Shared do-nothing handler for the dialog's negative button; an AlertDialog button
         * already dismisses the dialog, so no further work is needed.
         */
        private object NoOpClickListener:DialogInterface.OnClickListener {
            override fun onClick(dialog:DialogInterface, which:Int) {}
        }

        /**
         * Opens the store's subscription management page for one sku of the given package through
         * a VIEW intent. If no activity can handle it, the stack trace is printed and the tap has
         * no other effect.
         */
        private fun openSubscriptionsPage(sku: String, packageName: String)
        {
            try
            {
                val subscriptionUrl = "https://play.google.com/store/account/subscriptions?sku=$sku&package=$packageName"
                this.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(subscriptionUrl)))
            }
            catch (e: ActivityNotFoundException) {
                e.printStackTrace()
            }

        }

        override fun onCreate(savedInstanceState:Bundle?) {
            super.onCreate(savedInstanceState)
            // Must come before every findPreference call below, since a lookup of a key that has
            // not been inflated returns null.
            addPreferencesFromResource(R.xml.pref_main)
            var feedback = findPreference(getString(R.string.key_send_feedback))

            feedback.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(pref:Preference):Boolean {
                    analytics.trackSmoochShow()
                    // Opens the chat screen, using the fragment's host activity as its context.
                    ConversationActivity.show(activity)
                    return true
                }
            }


            var social = findPreference("key_social_pref") as SocialPreference

            var restore = findPreference("key_restore_hidden")

            restore.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(pref:Preference):Boolean {
                    // Hidden moments are restored only after the user confirms. The positive
                    // handler restores all of them, shows a toast, then logs the event; the
                    // negative button just closes the dialog.
                    AlertDialog.Builder(activity)
                            .setTitle(resources.getString(R.string.restore_hidden_moments))
                            .setMessage(getString(R.string.resotre_hidden_action))
                            .setPositiveButton(android.R.string.yes, object:DialogInterface.OnClickListener {
                                override fun onClick(dialog:DialogInterface, which:Int) {
                                    Injector.get().momentStorage.restoreAll()
                                    Toast.makeText(activity, getString(R.string.moments_restored), Toast.LENGTH_SHORT).show()
                                    Injector.get().analytics.trackRestoreHidden()
                                }
                            })
                            .setNegativeButton(android.R.string.no, NoOpClickListener)
                            .show()
                    return true
                }
            }
            var premiumPref = findPreference("key_premium_pref")
            premiumPref.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(pref:Preference):Boolean {
                    // Nothing happens until the subscription manager holds sku details with at
                    // least one entry, so taps made before those load are ignored.
                    if(Injector.get().subscriptionManager.skuDetails != null){
                        var skuDetails = Injector.get().subscriptionManager.skuDetails!!
                        if(skuDetails.size > 0){


                            // Non-premium users get the purchase dialog. Premium users with
                            // recorded purchases are sent to the store's subscription page for the
                            // sku of their first purchase.
                            if (!Injector.get().subscriptionManager.isPremium()) {
                                Injector.get().analytics.trackPopupShown("Settings")
                                val premiumDialog = PremiumDialogFragment()
                                premiumDialog.source = "Settings"
                                // Whether the dialog closes after a purchase or a cancel, the
                                // checkmark follows the premium state at that moment. The row must
                                // have been bound by then, because setCheckmarkVisible uses the
                                // view found in onBindView.
                                premiumDialog.setOnDismissListener {
                                    if (Injector.get().subscriptionManager.isPremium()) {
                                        (premiumPref as PremiumPreference).setCheckmarkVisible(true)
                                    } else {

                                        (premiumPref as PremiumPreference).setCheckmarkVisible(false)
                                    }
                                }
                                premiumDialog.show(fragmentManager, "tag")
                            } else if(Injector.get().subscriptionManager.userPurchases != null){
                                var pur = Injector.get().subscriptionManager.userPurchases
                                // Only the first recorded purchase decides which sku page opens.
                                val subscriable = pur!!.get(0)
                                val sku = subscriable.sku
                                openSubscriptionsPage(sku, "com.welralia.momento")

                            }
                        }
                    }
                    // The tap counts as handled even when neither branch ran.
                    return true
                }
            }

            val rate = findPreference(getString(R.string.key_rate_me))
            rate.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(pref:Preference):Boolean {
                    openPlayStoreListing()
                    return true
                }
            }
            val faq = findPreference(getString(R.string.key_faq_pref))
            faq.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(pref:Preference):Boolean {
                    // Each of the four page entries starts WebviewActivity with a URL and a title
                    // taken from string resources, then logs the page name. The extra keys are
                    // plain strings, so they must match the keys WebviewActivity reads.
                    val intent = Intent(activity, WebviewActivity::class.java)
                    intent.putExtra("EXTRA_URL", getString(R.string.url_faq))
                    // getText keeps any styling in the title resource, which getString would drop.
                    intent.putExtra("EXTRA_TITLE", getResources().getText(R.string.faq))
                    analytics.trackWeb("Frequently Asked Questions")
                    startActivity(intent)
                    return true
                }
            }

            val privacy = findPreference(getString(R.string.key_privacy_pref))
            privacy.onPreferenceClickListener = object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(pref:Preference):Boolean {
                    val intent = Intent(activity, WebviewActivity::class.java)
                    intent.putExtra("EXTRA_URL", getString(R.string.url_privacy))
                    intent.putExtra("EXTRA_TITLE", getResources().getText(R.string.privacy_policy))
                    analytics.trackWeb("Privacy Policy")
                    startActivity(intent)
                    return true
                }
            }
            val ack = findPreference(getString(R.string.key_ack_pref))
            ack.setOnPreferenceClickListener(object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(pref:Preference):Boolean {
                    val intent = Intent(activity, WebviewActivity::class.java)
                    intent.putExtra("EXTRA_URL", getString(R.string.url_ack))
                    intent.putExtra("EXTRA_TITLE", getResources().getText(R.string.acknowledgements))
                    analytics.trackWeb("Acknowledgements")
                    startActivity(intent)
                    return true
                }
            })
            val agreement = findPreference(getString(R.string.key_agreement_pref))
            agreement.setOnPreferenceClickListener(object:Preference.OnPreferenceClickListener {
                override fun onPreferenceClick(pref:Preference):Boolean {
                    val intent = Intent(activity, WebviewActivity::class.java)
                    intent.putExtra("EXTRA_URL", getString(R.string.url_user_agreement))
                    intent.putExtra("EXTRA_TITLE", getResources().getText(R.string.user_agreement))
                    analytics.trackWeb("User Agreement")
                    startActivity(intent)
                    return true
                }
            })



        }

        // Opens the store listing in the market app, or in the browser when none is installed.
        fun openPlayStoreListing() {
            try {
                // The market scheme targets the store app. The ActivityNotFoundException branch
                // covers devices where nothing handles that scheme and retries with the http
                // address of the same listing.
                val uri = Uri.parse("market://details?id=${activity.packageName}")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            } catch (anfe:ActivityNotFoundException) {
                val uri = Uri.parse("http://play.google.com/store/apps/details?id=${activity.packageName}")
                startActivity(Intent(Intent.ACTION_VIEW, uri))
            }

            // The event is logged after either start call returns, whichever address was used.
            analytics.trackRate()
        }

        override fun onDestroyView() {
            super.onDestroyView()
        }



    }
}
