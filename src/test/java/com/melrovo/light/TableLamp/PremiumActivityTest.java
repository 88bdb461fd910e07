/*
 * Robolectric tests of PremiumActivity's two offers, the purchase flows it launches and its
 * reactions to local broadcasts. setUp clears BillingClient's recorded flows and the singletons,
 * creates the activity and idles the main looper so its startup has run. Broadcasts go through
 * LocalBroadcastManager on the application context, each followed by an idle so receivers run
 * before the views are read.
 */
package com.melrovo.light.TableLamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;

import org.junit.Before;
import testutil.Singletons;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumActivityTest {
    private PremiumActivity activity;

    @Before
    public void setUp() {
        BillingClient.reset();
        Singletons.reset();
        activity = Robolectric.buildActivity(PremiumActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void send(Intent intent) {
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void offersBothProductsAndBuyStartsTheFlowOfTheProductItNames() {
        assertEquals(View.VISIBLE, activity.binding.removeAddView.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.fullAppView.getVisibility());
        assertEquals(View.GONE, activity.binding.fullAppPurchasedView.getVisibility());

        // The full-app button, then the premium button, must launch flows for full_premiumapp then
        // premiumapp, recorded in launchedFlows in that order.
        activity.binding.fullAppButton.performClick();
        activity.binding.premiumAppButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("full_premiumapp", "premiumapp"), BillingClient.launchedFlows);
    }

    @Test
    public void purchaseBroadcastsHideTheOffersTheyCover() {
        // A premiumapp extra on inappBroadcastCache hides only the remove-ads offer. A
        // full_premiumapp extra on inappBroadcastOwner hides the full offer and shows the
        // purchased view.
        send(new Intent("inappBroadcastCache").putExtra("premiumapp", true));
        assertEquals(View.GONE, activity.binding.removeAddView.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.fullAppView.getVisibility());

        send(new Intent("inappBroadcastOwner").putExtra("full_premiumapp", true));
        assertEquals(View.GONE, activity.binding.fullAppView.getVisibility());
        assertEquals(View.VISIBLE, activity.binding.fullAppPurchasedView.getVisibility());
    }

    @Test
    public void theTimersEndClosesTheScreen() throws Exception {
        send(new Intent("timerBroadcast"));
        // The loop only sleeps, up to 200 rounds of 50 ms, without idling the looper, so the
        // activity must reach finishing by real time alone.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) Thread.sleep(50);
        assertTrue(activity.isFinishing());
    }
}
