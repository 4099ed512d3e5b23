// Stand-in for the ads SDK (not served): no ad network is reached, so every load fails with
// ERROR_CODE_NO_FILL and nothing is ever shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdListener listener;

    public InterstitialAd(Context context) {}

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Fails inside loadAd itself; the SDK reports load results later.
        if (listener != null) listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {}
}
