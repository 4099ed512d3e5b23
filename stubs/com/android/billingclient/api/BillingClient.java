// Stand-in for the Play billing library (not served). No store is reached: it answers unpaid,
// with no purchases and no SKU details, and a launched purchase flow ends as USER_CANCELED. Only
// a test's own call (PURCHASES, SKU_DETAILS, completePurchase) changes that.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final List<Purchase> PURCHASES = new ArrayList<>();
    public static final List<SkuDetails> SKU_DETAILS = new ArrayList<>();
    private static PurchasesUpdatedListener lastListener;

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface SkuType {
        String SUBS = "subs";
    }

    public interface PurchasesUpdatedListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface BillingClientStateListener {
        void onBillingSetupFinished(int responseCode);

        void onBillingServiceDisconnected();
    }

    public interface SkuDetailsResponseListener {
        void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList);
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
        lastListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Calls back before startConnection returns; the library reports setup later, once its
        // billing service is bound.
        stateListener.onBillingSetupFinished(BillingResponse.OK);
    }

    public List<Purchase> queryPurchases(String skuType) {
        return new ArrayList<>(PURCHASES);
    }

    public void querySkuDetailsAsync(String skuType, List<String> skus, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (SkuDetails details : SKU_DETAILS) {
            if (skus.contains(details.getSku())) found.add(details);
        }
        // Answers before returning, whereas the library's query is asynchronous.
        responseListener.onSkuDetailsResponse(BillingResponse.OK, found);
    }

    public int launchBillingFlow(Activity activity, String sku, String skuType) {
        listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
        return BillingResponse.USER_CANCELED;
    }

    /** For tests only: the store completes a purchase and reports it to the app. */
    public static void completePurchase(Purchase purchase) {
        PURCHASES.add(purchase);
        lastListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
    }
}
