/*
 * Declares the app-wide set of services that MomentoApplication builds once in onCreate and that
 * other code reaches through Injector.get(). For example, FrameCacheFetcher reads the frame cache
 * and BrightnessContrastTransformation reads the filter catalog. Every member is a read-only
 * property except filters(), which is a function, so callers reach the catalog through a call each
 * time.
 */
package com.welralia.momento.analytics2

import android.app.Application
import com.welralia.momento.ads.InterstitialAds
import com.welralia.momento.analytics.AnalyticsInteractor
import com.welralia.momento.billing.SubscriptionManager
import com.welralia.momento.repository.MomentoRepository
import com.welralia.momento.storage.FilterCatalog
import com.welralia.momento.storage.MomentCache
import com.welralia.momento.storage.MomentStorage
import com.welralia.momento.storage.MusicPlayer
import com.welralia.momento.storage.StickerCatalog
import com.welralia.momento.storage.StyleCatalog
import com.welralia.momento.util.AppUtils
import com.welralia.momento.util.CoroutineContexts
import com.welralia.momento.wrapper.cache.FramesCache
import com.welralia.momento.wrapper.motionHandlers.motionViews.font.FontProvider

interface AppComponent {
    val application : Application
    val coroutineContexts : CoroutineContexts
    val framesCache : FramesCache
    val repository: MomentoRepository
    val momentStorage: MomentStorage
    val momentCache: MomentCache
    val analytics : AnalyticsInteractor
    val appUtils : AppUtils
    val interstitialAds : InterstitialAds
    val subscriptionManager : SubscriptionManager
    /**
     * BrightnessContrastTransformation calls this on every transform to compare a matrix against
     * the catalog's noFilter entry.
     */
    fun filters() : FilterCatalog
    val musicPlayer : MusicPlayer
    val stickers : StickerCatalog
    val styles : StyleCatalog
    val fontProvider: FontProvider
}
