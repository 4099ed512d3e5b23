package com.welralia.momento.ads

import android.app.Application
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.InterstitialAd

/**
 * The interstitial shown while an export runs; every added listener hears its events.
 */
class InterstitialAds(private val application: Application) {
    private val listeners = ArrayList<AdListener>()
    private var ad: InterstitialAd? = null

    fun initialize() {
        ad = InterstitialAd(application).apply {
            setAdListener(object : AdListener() {
                override fun onAdLoaded() = listeners.forEach { it.onAdLoaded() }
                override fun onAdFailedToLoad(errorCode: Int) = listeners.forEach { it.onAdFailedToLoad(errorCode) }
                override fun onAdOpened() = listeners.forEach { it.onAdOpened() }
                override fun onAdLeftApplication() = listeners.forEach { it.onAdLeftApplication() }
                override fun onAdClosed() = listeners.forEach { it.onAdClosed() }
            })
        }
    }

    fun addListener(listener: AdListener) {
        if (!listeners.contains(listener)) listeners.add(listener)
    }

    fun load() {
        ad?.loadAd()
    }

    fun show() {
        if (ad?.isLoaded == true) ad?.show()
    }
}
