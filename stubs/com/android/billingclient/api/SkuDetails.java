// Stand-in for the Play billing library (not served): a product's price as the store lists it.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;
    private final String price;
    private final long priceAmountMicros;
    private final String priceCurrencyCode;

    /**
     * Fields are taken as given; the library builds SkuDetails from the store's JSON.
     */
    public SkuDetails(String sku, String price, long priceAmountMicros, String priceCurrencyCode) {
        this.sku = sku;
        this.price = price;
        this.priceAmountMicros = priceAmountMicros;
        this.priceCurrencyCode = priceCurrencyCode;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }

    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return priceCurrencyCode;
    }
}
