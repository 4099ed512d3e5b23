package com.welralia.momento.billing

import android.app.Activity
import android.app.Application
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.welralia.momento.analytics2.Injector
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Currency
import java.util.Locale
import java.util.UUID

/**
 * The premium subscription: its SKU details, the user's purchases, and the purchase flow. A
 * completed purchase is sent for verification.
 */
class SubscriptionManager(private val application: Application) : BillingClient.PurchasesUpdatedListener {
    var skuDetails: List<SkuDetails>? = null
    var userPurchases: List<Purchase>? = null
    private val client = BillingClient.newBuilder(application).setListener(this).build()

    fun startConnection() {
        client.startConnection(object : BillingClient.BillingClientStateListener {
            override fun onBillingSetupFinished(responseCode: Int) {
                if (responseCode != BillingClient.BillingResponse.OK) return
                userPurchases = client.queryPurchases(BillingClient.SkuType.SUBS)
                client.querySkuDetailsAsync(BillingClient.SkuType.SUBS, listOf(YEARLY_SKU)) { code, details ->
                    if (code == BillingClient.BillingResponse.OK) skuDetails = details
                }
            }

            override fun onBillingServiceDisconnected() {}
        })
    }

    fun isPremium(): Boolean = !userPurchases.isNullOrEmpty()

    fun launchPurchaseFlow(activity: Activity, source: String) {
        client.launchBillingFlow(activity, YEARLY_SKU, BillingClient.SkuType.SUBS)
    }

    override fun onPurchasesUpdated(responseCode: Int, purchases: List<Purchase>?) {
        if (responseCode != BillingClient.BillingResponse.OK || purchases == null) return
        userPurchases = userPurchases.orEmpty() + purchases
        for (purchase in purchases) {
            Injector.get().repository.submitPurchase(purchase, object : Callback<ResponseBody> {
                override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {}

                override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                    Injector.get().analytics.recordError("SubscriptionManager", "submitPurchase", t)
                }
            })
        }
    }

    /**
     * A random id made on first use and kept, which identifies this install to the receipt API.
     */
    fun userId(): String {
        val prefs = application.getSharedPreferences("billing", Context.MODE_PRIVATE)
        return prefs.getString("user_id", null) ?: UUID.randomUUID().toString().also {
            prefs.edit().putString("user_id", it).apply()
        }
    }

    companion object {
        const val YEARLY_SKU = "com.welralia.momento.momentopremiumyearly10"

        /**
         * A locale for each currency, to show its symbol as the locale writes it.
         */
        val localesByCurrency: Map<Currency, Locale> by lazy {
            Locale.getAvailableLocales().filter { it.country.length == 2 }
                    .mapNotNull { locale -> runCatching { Currency.getInstance(locale) to locale }.getOrNull() }
                    .toMap()
        }
    }
}
