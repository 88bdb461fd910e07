/* Stand-in for Play Billing (not served here): the real API names, only the members the app calls; it answers unpaid. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
