/* Stand-in for Play Billing (not served here): the real API names, only the members the app calls; it answers unpaid. */
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
