/*
 * Tests IxvoNexManager's purchase broadcasts over LocalBroadcastManager: inappBroadcastNotCache
 * when no purchase is recorded, or inappBroadcastCache with a true boolean extra keyed by the
 * bought product. A purchase recorded after the manager exists must be acknowledged and broadcast
 * too. BillingClient's static recordPurchase sets up each case.
 */
package ixvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import testutil.Singletons;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IxvoNexManagerTest {
    /**
     * Every broadcast heard, kept whole so extras can be read.
     */
    private final List<Intent> received = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() throws Exception {
        // BillingClient's static state is reset along with the singletons before each test.
        BillingClient.reset();
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        // One receiver listens for both actions, so their order and count show in actions().
        IntentFilter filter = new IntentFilter("inappBroadcastCache");
        filter.addAction("inappBroadcastNotCache");
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
    }

    /**
     * Actions joined by single spaces, so an extra broadcast would change the string and fail the
     * equality checks.
     */
    private String actions() {
        StringBuilder sb = new StringBuilder();
        for (Intent intent : received) sb.append(intent.getAction()).append(' ');
        return sb.toString().trim();
    }

    @Test
    public void noPurchaseBroadcastsNotCache() {
        // Only the manager's start runs here; the idle delivers its broadcast.
        new IxvoNexManager(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("inappBroadcastNotCache", actions());
    }

    @Test
    public void recordedPurchaseBroadcastsCacheWithProduct() {
        // Recorded before the manager starts, so its start finds it.
        BillingClient.recordPurchase("full_premiumapp");
        new IxvoNexManager(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("inappBroadcastCache", actions());
        assertTrue(received.get(0).getBooleanExtra("full_premiumapp", false));
        // Only the bought product gets an extra; premiumapp is absent.
        assertFalse(received.get(0).hasExtra("premiumapp"));
    }

    @Test
    public void completedPurchaseIsAcknowledgedAndBroadcast() {
        new IxvoNexManager(app, true);
        shadowOf(Looper.getMainLooper()).idle();
        // Drops the start's not-cache broadcast so only the one the new purchase causes is
        // checked.
        received.clear();
        // A purchase recorded while the manager is running must be acknowledged and broadcast with
        // its product extra.
        Purchase purchase = BillingClient.recordPurchase("premiumapp");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(purchase.isAcknowledged());
        assertEquals("inappBroadcastCache", actions());
        assertTrue(received.get(0).getBooleanExtra("premiumapp", false));
    }
}
