/*
 * Tests MyTimerService by starting it with a wait in milliseconds and an ignore_toast flag, and
 * listening on LocalBroadcastManager for the timerBroadcast action it sends when the wait ends.
 * The first test calls the handler directly on the test thread, so a short wait finishes inside
 * the test, while the second destroys the service without that call and expects nothing to be
 * sent.
 */
package com.melrovo.light.TableLamp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrovo.light.TableLamp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import testutil.Singletons;

@RunWith(RobolectricTestRunner.class)
public class MyTimerServiceTest {
    /**
     * Actions heard by the receiver that start registers.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void setUp() {
        // Gives each test a fresh LocalBroadcastManager, so receivers registered by earlier tests
        // don't pile up on this one.
        Singletons.reset();
    }

    private ServiceController<MyTimerService> start(long wait, boolean ignoreToast) {
        Context app = RuntimeEnvironment.getApplication();
        // Registered before the service starts so no end broadcast can be missed.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent.getAction());
            }
        }, new IntentFilter("timerBroadcast"));
        Intent intent = new Intent(app, MyTimerService.class).putExtra("timerBroadcast", wait).putExtra("ignore_toast", ignoreToast);
        // Creating and starting the service is enough for the start toast, which the first test
        // checks right after.
        return Robolectric.buildService(MyTimerService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void broadcastsTheEndAfterItsWaitAndToastsTheStart() {
        ServiceController<MyTimerService> controller = start(20L, false);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.timer_started), ShadowToast.getTextOfLatestToast());

        // Calling the handler here runs the 20 ms wait on the test thread and sends the end
        // broadcast.
        controller.get().onHandleIntent(controller.getIntent());
        controller.destroy();
        // LocalBroadcastManager delivers on the main looper, so it is idled before received is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("timerBroadcast"), received);
    }

    @Test
    public void staysSilentWhenToldAndWhenStoppedBeforeTheWaitEnds() {
        // A 60 second wait with ignore_toast set: no toast at start, and destroying before the
        // handler runs leaves received empty.
        ServiceController<MyTimerService> controller = start(60_000L, true);
        assertNull(ShadowToast.getLatestToast());

        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), received);
    }
}
