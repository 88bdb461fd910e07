/*
 * Tests the push messaging service and token registration against a local PushBackend, whose URL
 * is passed in the "tablelamp.push.url" system property. setUp clears the static PrefsStore
 * instance and the cached Retrofit client by reflection so both pick up the current state.
 * tearDown stops the backend, clears the property and restores the default time zone. Retrofit
 * delivers its callbacks on the main looper, so waitFor drains that looper until a condition holds
 * or ten seconds pass.
 */
package com.melrovo.light.TableLamp.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonObject;
import com.melrovo.light.TableLamp.networkTasks.RetrofitApiClientForAppUsed;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import app.constants.DownloadCodes;
import app.prefs.PrefsStore;
import stubs.PushBackend;

@RunWith(RobolectricTestRunner.class)
public class PushMessagingTest {
    private Application app;
    private PushBackend backend;
    private TimeZone zone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset(PrefsStore.class, "INSTANCE");
        reset(RetrofitApiClientForAppUsed.class, "retrofit");
        backend = new PushBackend().start();
        System.setProperty("tablelamp.push.url", backend.url());
        // The default time zone is process-wide and one test changes it, so it is saved here and
        // restored in tearDown.
        zone = TimeZone.getDefault();
    }

    @After
    public void tearDown() {
        backend.stop();
        System.clearProperty("tablelamp.push.url");
        TimeZone.setDefault(zone);
    }

    @Test
    public void dataMessageWithUnfetchableImageIsShownAndOpensMainScreen() {
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The image URL points at a path on the stub that cannot be fetched. The notification must
        // still be posted, just without a large icon.
        service.onMessageReceived(new RemoteMessage.Builder("sender").addData("title", "Good night")
                .addData("body", "Try the rain sound").addData("image", backend.url() + "missing.png").build());

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification(105);
        assertNotNull(notification);
        assertEquals("Good night", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Try the rain sound", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(notification.getLargeIcon());
        // The content intent must open MainActivity and carry the message body as the
        // notificationMessage extra.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.melrovo.light.TableLamp.MainActivity", opens.getComponent().getClassName());
        assertEquals("Try the rain sound", opens.getStringExtra("notificationMessage"));
    }

    @Test
    public void newTokenIsStoredSubscribedAndRegisteredWithOffset() {
        // Asia/Kolkata is UTC+5:30 with no daylight saving, so the posted offset is 5 × 60 + 30 =
        // 330 minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // Robolectric creates no providers from the manifest: start Firebase's as the system would.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.melrovo.light.TableLamp.firebaseinitprovider");
        // The token must be saved at once. The upload flag is set only after the backend answers,
        // which is why it is awaited.
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("token-1");

        assertEquals("token-1", prefs().getString("firebaseRegistrationTokenKey", null));
        waitFor(() -> prefs().getBoolean("LITES_IS_TOKEN_UPLOADED", false));
        assertEquals(1, backend.registrations().size());
        JsonObject posted = backend.registrations().get(0);
        assertEquals("token-1", posted.get("uid").getAsString());
        assertEquals(330, posted.get("timezone").getAsInt());
        // The Firebase library queues topic operations in this shared preferences file, and the
        // test waits until that queue holds the expected subscribe entry.
        SharedPreferences topics = app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE);
        waitFor(() -> topics.getString("topic_operation_queue", "").contains("S!global"));
    }

    @Test
    public void backendErrorOrDownLeavesUploadFlagUnset() throws Exception {
        // The client is cleared again so it is rebuilt with the "missing/" base URL, under which
        // registration does not succeed.
        reset(RetrofitApiClientForAppUsed.class, "retrofit");
        System.setProperty("tablelamp.push.url", backend.url() + "missing/");
        new TokenRegistrar(app).registerToken("token-3", 0);
        // The dispatcher counts running calls, so zero means the call has ended and its callback
        // is posted.
        OkHttpClient client = (OkHttpClient) RetrofitApiClientForAppUsed.getClient().callFactory();
        waitFor(() -> client.dispatcher().runningCallsCount() == 0);
        // Idling runs the posted callback before the flag is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(prefs().getBoolean("LITES_IS_TOKEN_UPLOADED", false));

        // With the backend stopped the call cannot connect. The test waits for a log under the
        // "putdate" tag before checking the flag.
        backend.stop();
        new TokenRegistrar(app).registerToken("token-2", 0);

        waitFor(() -> !ShadowLog.getLogsForTag("putdate").isEmpty());
        assertFalse(prefs().getBoolean("LITES_IS_TOKEN_UPLOADED", false));
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(DownloadCodes.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Runs the main looper, where Retrofit delivers its callbacks, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each round, so a condition that already holds returns
            // without idling.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // A null target works because the field is static; setting it to null clears the cached
        // value.
        f.set(null, null);
    }
}
