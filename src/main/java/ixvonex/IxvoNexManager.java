package ixvonex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a_2;

import java.util.ArrayList;
import java.util.List;

import l1.b_2;
import l1.c_2;
import l1.d_2;
import l1.f_2;
import l1.g_2;
import l1.h_2;

public class IxvoNexManager {

    static a_2 billingClient;
    public List<SkuDetails> skuDetails;
    boolean ready;
    final Context context;


    private final d_2 listener = new d_2() {

    };

    public IxvoNexManager(final Context context, final boolean queryOnConnect) {
        this.context = context;
        billingClient = a_2.e(context)
                .c(new g_2() {
                    @Override
                    public void a(com.android.billingclient.api.e_2 billingResult, List<Purchase> purchases) {
                        if (billingResult.a() == 0 && purchases != null) {
                            acknowledgePurchases(purchases);
                            Log.e("baire", "Kita");
                            queryPurchases();
                        } else if (billingResult.a() == 1) {
                            // ignored
                        } else if (billingResult.a() == 7) {
                            Log.e("baire", "item owned ");
                            broadcastOwnedInApps();
                        }

                    }
                })
                .b()
                .a();
        billingClient.i(new c_2() {
            @Override
            public void b() {

            }

            @Override
            public void a(com.android.billingclient.api.e_2 billingResult) {
                if (billingResult.a() == 0) {
                    querySkuDetails();
                    ready = true;
                    if (queryOnConnect) {
                        queryPurchases();
                    }
                }
            }
        });
    }

    private void acknowledgePurchases(List<Purchase> purchases) {
        b_2 acknowledgePurchaseResponseListener = new b_2() {
            @Override
            public void a(com.android.billingclient.api.e_2 billingResult) {
                if (billingResult.a() == 0) {
                    Log.e("acknowldgement", "acknowldgement");
                }

            }
        };
        if (purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Acknowledge purchased items that are not acknowledged yet.
            if (purchase.b() == 1) {
                if (!purchase.f()) {
                    l1.a_2 acknowledgePurchaseParams = l1.a_2
                            .b()
                            .b(purchase.c())
                            .a();
                    billingClient.a(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
                }

            }
        }
    }

    private void runWhenReady(Runnable runnable) {
        if (ready) {
            runnable.run();
        }
    }

    private void broadcastOwnedInApps() {
        f_2 listener = new f_2() {
            @Override
            public void a(com.android.billingclient.api.e_2 billingResult, List<Purchase> list) {
                broadcastPurchases(billingResult, list, "inappBroadcastOwner");
            }
        };
        billingClient.g("inapp", listener);
    }

    /**
     * @return true if a premium purchase was found and broadcast
     */
    private boolean broadcastPurchases(com.android.billingclient.api.e_2 billingResult, List<Purchase> list, String action) {
        if (billingResult.a() == 0 && list != null) {
            Intent intent = new Intent(action);
            boolean cached = false;
            for (Purchase purchase : list) {
                for (String sku : purchase.e()) {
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
            if (cached) {
                l0.a_2.b(context.getApplicationContext()).d(intent);
                return true;//purchase exist
            }

        }
        return false;
    }

    private void broadcastPurchaseHistory(com.android.billingclient.api.e_2 billingResult, List<PurchaseHistoryRecord> list, String action) {
        if (billingResult.a() == 0 && list != null) {
            Intent intent = new Intent(action);
            boolean cached = false;
            for (PurchaseHistoryRecord purchase : list) {
                for (String sku : purchase.d()) {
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
            if (cached) l0.a_2.b(context.getApplicationContext()).d(intent);
        }
    }

    private void queryPurchases() {
        runWhenReady(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                f_2 skuPurchaseResponseListener = new f_2() {
                    @Override
                    public void a(com.android.billingclient.api.e_2 billingResult, List<Purchase> purchases) {
                        //If purchase Exist in cached then stop from sending internet query
                        if (broadcastPurchases(billingResult, purchases, "inappBroadcastCache")) return;
                        Intent intent = new Intent("inappBroadcastNotCache");
                        l0.a_2.b(context.getApplicationContext()).d(intent);
                        Log.e("baire", "chole to Not Cached");
                        l1.e_2 listener = new l1.e_2() {
                            @Override
                            public void a(com.android.billingclient.api.e_2 billingResult, List<PurchaseHistoryRecord> list) {
                                Log.e("baire", "chole to internet inside billing");
                                broadcastPurchaseHistory(billingResult, list, "inappBroadcastInternet");
                            }
                        };
                        billingClient.f("inapp", listener);
                    }
                };

                billingClient.g("inapp", skuPurchaseResponseListener);

                Log.i("premiumapp", "Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
            }
        });
    }

    private void querySkuDetails() {
        List<String> skus = new ArrayList<>();
        skus.add("premiumapp");
        skus.add("full_premiumapp");


        com.android.billingclient.api.f_2.a_2 params = com.android.billingclient.api.f_2.c();
        params.b(skus).c("inapp");


        h_2 listener = new h_2() {
            @Override
            public void a(com.android.billingclient.api.e_2 billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.a() == 0) {
                    skuDetails = skuDetailsList;
                    SkuDetails first = skuDetails.get(0);
                    SkuDetails second = skuDetails.get(1);
                    Log.e("billing", first.a());
                    Log.e("billing_one", second.a());
                }
            }
        };
        billingClient.h(params.a(), listener);
    }

    private void runAfterConnect(final Runnable runnable) {
        Log.e("billingClient", "ase");
        if (billingClient.c()) {
            if (runnable != null) {
                runnable.run();
            }
        } else {
            Log.e("billingClient", "nai");


            billingClient.i(new c_2() {
                @Override
                public void b() {
                }

                @Override
                public void a(com.android.billingclient.api.e_2 billingResult) {
                    if (billingResult.a() == 0) {
                        if (runnable != null) {
                            runnable.run();
                            Log.e("billingClient", "Abarase");
                        }
                    } else {
                        Log.e("billingClient", "Abarnai");
                        Log.w("premiumapp", "onBillingSetupFinished() error code: " + billingResult.a());
                    }
                }
            });
        }


    }

    public void endConnection() {
        billingClient.b();
    }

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
                com.android.billingclient.api.c_2 flowParams = com.android.billingclient.api.c_2.b()
                        .b(skuDetailsParam)
                        .a();

                billingClient.d((Activity) context, flowParams).a();

            }
        });
    }
}
