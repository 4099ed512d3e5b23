// Stand-in for the ads SDK (not served): the callbacks an interstitial reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdLeftApplication() {}

    public void onAdClosed() {}
}
