/*
 * Wraps a Google Play BillingClient for two one-time in-app products, "full_premiumapp" and
 * "premiumapp", and reports ownership to the rest of the app through local broadcasts. The
 * constructor connects, then requests product details into skuDetails and sets ready; only after
 * that can queryPurchases run. queryPurchases checks the purchases the client currently holds and,
 * if neither product appears, falls back to purchase history, broadcasting a different action for
 * each outcome. Completed purchases arrive through the update listener, are acknowledged, and
 * trigger a fresh query. launchPurchaseFlow reconnects if needed and starts checkout for a product
 * chosen by its index in skuDetails.
 */
package ixvonex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class IxvoNexManager {

    /**
     * Static, so every instance shares one client and each constructor call replaces it;
     * endConnection and all queries act on whichever client was built last.
     */
    static BillingClient billingClient;
    /**
     * Filled asynchronously once the product details query succeeds and null until then, which
     * launchPurchaseFlow checks before using it.
     */
    public List<SkuDetails> skuDetails;
    /**
     * Set only in the first connection's setup callback when it reports code 0; queryPurchases
     * does nothing while it is false.
     */
    boolean ready;
    /**
     * Used for local broadcasts through its application context and cast to Activity in
     * launchPurchaseFlow, so it must be an Activity for a purchase to start.
     */
    final Context context;


    private final ConsumeResponseListener listener = new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        }

    };

    /**
     * queryOnConnect decides whether owned purchases are checked and broadcast as soon as setup
     * succeeds; without it, purchases are only queried after a purchase update arrives.
     */
    public IxvoNexManager(final Context context, final boolean queryOnConnect) {
        this.context = context;
        billingClient = BillingClient.newBuilder(context)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                        // A successful update carrying purchases is acknowledged first, then
                        // queryPurchases re-reads everything owned so receivers get the new
                        // premium state.
                        if (billingResult.getResponseCode() == 0 && purchases != null) {
                            acknowledgePurchases(purchases);
                            Log.e("baire", "Kita");
                            queryPurchases();
                        } else if (billingResult.getResponseCode() == 1) {
                            // ignored
                        } else if (billingResult.getResponseCode() == 7) {
                            // Code 7 is the branch the code logs as an owned item; instead of the
                            // cache and history path it re-reads current in-app purchases and
                            // broadcasts them under a separate owner action.
                            Log.e("baire", "item owned ");
                            broadcastOwnedInApps();
                        }

                    }
                })
                .enablePendingPurchases()
                .build();
        // The connection completes asynchronously, so nothing that needs the client can run until
        // onBillingSetupFinished, which is why ready is set there rather than here.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Details are requested before ready is set, but that request is itself
                // asynchronous, so skuDetails may still be null when queryPurchases or a purchase
                // flow runs.
                if (billingResult.getResponseCode() == 0) {
                    querySkuDetails();
                    ready = true;
                    if (queryOnConnect) {
                        queryPurchases();
                    }
                }
            }
        });
    }

    /**
     * Acknowledges each purchase in state 1 that is not yet acknowledged; purchases in any other
     * state are skipped, and the shared response listener only logs success.
     */
    private void acknowledgePurchases(List<Purchase> purchases) {
        AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    Log.e("acknowldgement", "acknowldgement");
                }

            }
        };
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Acknowledge purchased items that are not acknowledged yet.
            if (purchase.getPurchaseState() == 1) {
                if (!purchase.isAcknowledged()) {
                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                            .newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }

            }
        }
    }

    /**
     * Runs the task at once on the caller's thread if setup has finished, otherwise drops it
     * without queuing, unlike runAfterConnect, which reconnects first.
     */
    private void runWhenReady(Runnable runnable) {
        if (ready) {
            runnable.run();
        }
    }

    /**
     * Handles the owned-item response: queries current in-app purchases and broadcasts any premium
     * products under "inappBroadcastOwner".
     */
    private void broadcastOwnedInApps() {
        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                broadcastPurchases(billingResult, list, "inappBroadcastOwner");
            }
        };
        billingClient.queryPurchasesAsync("inapp", listener);
    }

    /**
     * @return true if a premium purchase was found and broadcast
     */
    private boolean broadcastPurchases(BillingResult billingResult, List<Purchase> list, String action) {
        // Builds one intent with a true extra per premium product found, so owning only
        // "premiumapp" gives an intent with just that extra; nothing is sent when the query
        // failed, the list is null, or neither product is present.
        if (billingResult.getResponseCode() == 0 && list != null) {
            Intent intent = new Intent(action);
            boolean cached = false;
            for (Purchase purchase : list) {
                for (String sku : purchase.getSkus()) {
                    if (sku.equals("premiumapp")) {
                        intent.putExtra("premiumapp", true);
                        Log.e("baire", "chole to Cached ad");
                        cached = true;
                    }
                    if (sku.equals("full_premiumapp")) {
                        intent.putExtra("full_premiumapp", true);
                        Log.e("baire", "chole to Cached Premium");
                        cached = true;
                    }
                }
            }
            // Sending and returning true only on a match lets queryPurchases read false as nothing
            // owned locally and move on to the history lookup.
            if (cached) {
                LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                return true;//purchase exist
            }

        }
        return false;
    }

    /**
     * Same matching as broadcastPurchases but over history records; it returns nothing, so a
     * failed or empty history simply produces no "inappBroadcastInternet" broadcast.
     */
    private void broadcastPurchaseHistory(BillingResult billingResult, List<PurchaseHistoryRecord> list, String action) {
        if (billingResult.getResponseCode() == 0 && list != null) {
            Intent intent = new Intent(action);
            boolean cached = false;
            for (PurchaseHistoryRecord purchase : list) {
                for (String sku : purchase.getSkus()) {
                    if (sku.equals("premiumapp")) {
                        intent.putExtra("premiumapp", true);
                        Log.e("baire", "chole to Internet ad");
                        cached = true;
                    }
                    if (sku.equals("full_premiumapp")) {
                        intent.putExtra("full_premiumapp", true);
                        Log.e("baire", "chole to Internet Premium");
                        cached = true;
                    }
                }
            }
            if (cached) LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
        }
    }

    /**
     * Two-stage ownership check: receivers get the cache action when a premium product is
     * currently held, otherwise the not-cache action, followed by the internet action if history
     * finds one of the products.
     */
    private void queryPurchases() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                PurchasesResponseListener skuPurchaseResponseListener = new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        //If purchase Exist in cached then stop from sending internet query
                        if (broadcastPurchases(billingResult, purchases, "inappBroadcastCache")) return;
                        // Sent before the history query starts, so receivers learn the local check
                        // came up empty even if the history lookup later fails.
                        Intent intent = new Intent("inappBroadcastNotCache");
                        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(intent);
                        Log.e("baire", "chole to Not Cached");
                        PurchaseHistoryResponseListener listener = new PurchaseHistoryResponseListener() {
                            @Override
                            public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                                Log.e("baire", "chole to internet inside billing");
                                broadcastPurchaseHistory(billingResult, list, "inappBroadcastInternet");
                            }
                        };
                        // History is requested from inside the first callback, so the two lookups
                        // never overlap.
                        billingClient.queryPurchaseHistoryAsync("inapp", listener);
                    }
                };

                billingClient.queryPurchasesAsync("inapp", skuPurchaseResponseListener);

                Log.i("premiumapp", "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
            }
        });
    }

    /**
     * Requests store details for both premium products as in-app items and keeps the returned list
     * in skuDetails for launchPurchaseFlow.
     */
    private void querySkuDetails() {
        List<String> skus = new ArrayList<>();
        // Index order that the Buy buttons pass to launchPurchaseFlow: 0 full app, 1 remove ads.
        skus.add("full_premiumapp");
        skus.add("premiumapp");


        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skus).setType("inapp");


        SkuDetailsResponseListener listener = new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // On success the whole returned list replaces skuDetails; its first two entries
                // are read for logging, so the code relies on both products being in the response.
                if (billingResult.getResponseCode() == 0) {
                    skuDetails = skuDetailsList;
                    SkuDetails first = skuDetails.get(0);
                    SkuDetails second = skuDetails.get(1);
                    Log.e("billing", first.getSku());
                    Log.e("billing_one", second.getSku());
                }
            }
        };
        billingClient.querySkuDetailsAsync(params.build(), listener);
    }

    /**
     * Runs the task at once if the client reports ready; otherwise starts a new connection and
     * runs it only after setup returns code 0, logging the code and dropping the task on failure.
     * A null task is skipped.
     */
    private void runAfterConnect(final Runnable runnable) {
        Log.e("billingClient", "ase");
        if (billingClient.isReady()) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            Log.e("billingClient", "nai");


            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == 0) {
                        if (runnable != null) {
                            runnable.run();
                            Log.e("billingClient", "Abarase");
                        }
                    } else {
                        Log.e("billingClient", "Abarnai");
                        Log.w("premiumapp", "onBillingSetupFinished() error code: " + billingResult.getResponseCode());
                    }
                }
            });
        }


    }

    /**
     * Closes the shared static client; launchPurchaseFlow can open it again through
     * runAfterConnect.
     */
    public void endConnection() {
        billingClient.endConnection();
    }

    /**
     * index selects an entry of skuDetails by position; nothing happens if the details have not
     * arrived yet.
     */
    public void launchPurchaseFlow(final int index, final String skuType) {
        runAfterConnect(new Runnable() {
            @Override
            public void run() {
                if (skuDetails == null) {
                    return;
                }
                SkuDetails skuDetailsParam = skuDetails.get(index);
                if (skuDetailsParam == null) {
                    // no details at this index
                    return;
                }
                BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetailsParam)
                        .build();

                // Starts checkout on the Activity held in context; the returned code is discarded,
                // so the outcome arrives only through the purchases-updated listener set in the
                // constructor.
                billingClient.launchBillingFlow((Activity) context, flowParams).getResponseCode();

            }
        });
    }
}
