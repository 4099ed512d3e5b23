/*
 * Sets up app-wide state when the process starts: it stores itself as INSTANCE, builds the
 * component from an AppModule, then starts analytics, ads and the subscription connection through
 * that component.
 */
package com.welralia.momento.app

import android.annotation.SuppressLint
import android.app.Application
import com.welralia.momento.analytics2.AppComponent
import com.welralia.momento.analytics2.AppModule
import com.welralia.momento.analytics2.AppComponentImpl
import com.welralia.momento.analytics2.Injector

class MomentoApplication:Application() {
    lateinit var component:AppComponent
    companion object {
        lateinit var INSTANCE:MomentoApplication
    }
    @SuppressLint("HardwareIds")
    override fun onCreate() {
        super.onCreate()
        // INSTANCE and component must both be assigned before the calls below, because
        // Injector.get() reads INSTANCE.component and reading an unassigned lateinit property
        // throws.
        INSTANCE = this
        component = AppComponentImpl.builder().setModule(AppModule(this)).build()
        Injector.get().analytics.init()
        Injector.get().analytics.trackInstall()
        Injector.get().interstitialAds.initialize()
        Injector.get().subscriptionManager.startConnection()
        com.e.a.a_2.a().a(getApplicationContext())
    }
}
