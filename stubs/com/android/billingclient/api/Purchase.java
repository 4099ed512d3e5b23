// Stand-in for the Play billing library (not served): a completed purchase. a(), c() and d() are
// named as the app calls them: the product id, the signed purchase data and its signature.
package com.android.billingclient.api;

public class Purchase {
    private final String sku;
    private final String originalJson;
    private final String signature;

    /**
     * The product id is kept as given, not read from originalJson.
     */
    public Purchase(String sku, String originalJson, String signature) {
        this.sku = sku;
        this.originalJson = originalJson;
        this.signature = signature;
    }

    public String a() {
        return sku;
    }

    public String c() {
        return originalJson;
    }

    public String d() {
        return signature;
    }

    public String getSku() {
        return sku;
    }
}
