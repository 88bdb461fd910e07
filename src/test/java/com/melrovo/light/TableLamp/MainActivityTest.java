/*
 * Robolectric tests that drive MainActivity with synthetic touches, clicks and local broadcasts,
 * advancing the main looper by hand. They read back window brightness, view visibility, stored
 * prefs, toasts, and the services the activity starts or stops. Each test starts after
 * Singletons.reset and the default colours saved into PrefsStore. Where the activity acts later,
 * the tests loop on Thread.sleep plus idle until the awaited state appears or a bound runs out,
 * then assert. Started and stopped services are read with getNextStartedService and
 * getNextStoppedService, which remove each intent as they return it, so call order matters.
 */
package com.melrovo.light.TableLamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrovo.light.TableLamp.music.MyMusicService;
import com.melrovo.light.TableLamp.service.MyTimerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import app.constants.DownloadCodes;
import app.prefs.PrefsStore;
import data.ProfileRepository;
import model.Profile;
import testutil.Singletons;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private PrefsStore prefs;

    @Before
    public void setUp() throws Exception {
        Singletons.reset();
        prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
        // Gives the colour slots their starting values before any activity reads them; the picker
        // and profile tests overwrite single slots afterwards.
        prefs.saveDefaultColors();
    }

    /**
     * Builds a single-pointer MotionEvent at (x, y) whose down time and event time are both now.
     * It sends the event straight to the view's dispatchTouchEvent, bypassing the window.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Moves the paused main looper forward by that much simulated time, running every task that
     * falls due in it.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Reads a TextView's text by id; the cast fails if the id names another kind of view.
     */
    private static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void swipesSetTheBrightnessAndATapTogglesTheBottomBar() {
        // The stored 0.5 must reach the window on start, which the first assertion checks.
        prefs.setCurrentBrightness(0.5f);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // An upward drag of 200 px over two moves takes brightness from 0.5 to 0.52. The later
        // downward drag of 100 px over one move takes it to 0.51, so the test pins a step of 0.01
        // for each 100 px here.
        touch(activity.viewPager, MotionEvent.ACTION_DOWN, 100, 400);
        touch(activity.viewPager, MotionEvent.ACTION_MOVE, 100, 300);
        touch(activity.viewPager, MotionEvent.ACTION_MOVE, 100, 200);
        touch(activity.viewPager, MotionEvent.ACTION_UP, 100, 200);
        float up = activity.getWindow().getAttributes().screenBrightness;
        assertEquals(0.52f, up, 0.001f);
        // The label is the truncated percent. The assertion casts up × 100 to int the same way, so
        // a float such as 51.99 gives the same text on both sides.
        assertEquals((int) (up * 100) + "%", activity.brightnessText.getText().toString());
        assertEquals(View.VISIBLE, activity.brightnessLayout.getVisibility());

        touch(activity.viewPager, MotionEvent.ACTION_DOWN, 100, 200);
        touch(activity.viewPager, MotionEvent.ACTION_MOVE, 100, 300);
        touch(activity.viewPager, MotionEvent.ACTION_UP, 100, 300);
        assertEquals(0.51f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // The bar shows on entry; a tap hides it, the next one shows it again.
        assertEquals(View.VISIBLE, activity.bottomNavigation.getVisibility());
        // A down and an up at one point with no move between count as a tap. idle(400) then runs
        // whatever the tap posted before visibility is read.
        touch(activity.viewPager, MotionEvent.ACTION_DOWN, 100, 200);
        touch(activity.viewPager, MotionEvent.ACTION_UP, 100, 200);
        idle(400);
        assertEquals(View.GONE, activity.bottomNavigation.getVisibility());
        touch(activity.viewPager, MotionEvent.ACTION_DOWN, 100, 200);
        touch(activity.viewPager, MotionEvent.ACTION_UP, 100, 200);
        idle(400);
        assertEquals(View.VISIBLE, activity.bottomNavigation.getVisibility());

        // The brightness and the page are saved on stop and come back with the next start.
        activity.viewPager.setCurrentItem(3);
        // Pausing then stopping the activity must store the brightness and page. A new activity
        // built afterwards must show 0.51 and open on page 3.
        controller.pause().stop();
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(0.51f, next.getWindow().getAttributes().screenBrightness, 0.001f);
        assertEquals(3, next.viewPager.getCurrentItem());
    }

    /** The panel's corner pixel and a pixel of the page beside it, after a second of frames. */
    private static int[] panelAndPagePixels(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        // ARGB_8888 so getPixel returns the full colour for an exact comparison.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The same bitmap is redrawn each round, so only the last frame's pixels are compared.
        for (int i = 0; i < 10; i++) {
            idle(100);
            decor.draw(new Canvas(bitmap));
        }
        int[] at = new int[2];
        activity.brightnessLayout.getLocationInWindow(at);
        // Takes one pixel 4 px inside the panel's top-left corner and one at x 2 on the same row,
        // which lies on the page. Equal values mean nothing of the panel is drawn at that spot.
        return new int[]{bitmap.getPixel(at[0] + 4, at[1] + 4), bitmap.getPixel(2, at[1] + 4)};
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theBrightnessPanelIsDrawnOnEntryAndGoneOnceItHides() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        int[] entry = panelAndPagePixels(activity);
        assertTrue(entry[0] != entry[1]);
        // Thread.sleep lets real time pass and idle then runs what was posted. The loop allows up
        // to 200 rounds, about 10 s, for the panel to leave VISIBLE.
        for (int i = 0; i < 200 && activity.brightnessLayout.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle(10);
        }
        int[] hidden = panelAndPagePixels(activity);
        assertEquals(hidden[1], hidden[0]);
    }

    @Test
    public void thePickedColourIsStoredForTheCurrentPage() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Page 9 maps to slot 9 % 7 = 2 in this test's reckoning, which the later prefs.getColor(9
        // % 7) check relies on.
        activity.viewPager.setCurrentItem(9);
        activity.colorTab.performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup presets = picker.findViewById(R.id.color_picker_presets);
        View red = null;
        for (int i = 0; i < presets.getChildCount(); i++) {
            // Swatches are told apart only by their content description, here the hex text of pure
            // red.
            if ("#FF0000".equals(presets.getChildAt(i).getContentDescription())) red = presets.getChildAt(i);
        }
        // If no swatch carried that description, red is still null and this call throws, failing
        // the test.
        red.performClick();
        idle(100);

        // Picking a colour must store it for the slot, close the picker, clear overlayOpen and
        // leave the pager on page 9.
        assertEquals(Color.RED, prefs.getColor(9 % 7));
        assertFalse(picker.isShowing());
        assertFalse(activity.overlayOpen);
        assertEquals(9, activity.viewPager.getCurrentItem());
    }

    @Test
    public void theTimerDialogStartsTheTimerChecksItsInputAndShowsTheTimeLeft() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

        // A preset: 1 hour.
        activity.timerTab.performClick();
        activity.radio1Hour.performClick();
        activity.okButton.performClick();
        // The 1-hour preset reaches MyTimerService as 3600000 ms in the timerBroadcast extra.
        Intent started = app.getNextStartedService();
        assertEquals(MyTimerService.class.getName(), started.getComponent().getClassName());
        assertEquals(3600000L, started.getLongExtra("timerBroadcast", 0));

        // Reopened, the dialog counts the time left down.
        activity.timerTab.performClick();
        View dialog = activity.timerDialogLayout;
        // The remaining-time views only become visible once the dialog shows the countdown. The
        // loop polls up to 100 rounds of 20 ms.
        for (int i = 0; i < 100 && dialog.findViewById(R.id.tv_remaining_minute).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            idle(10);
        }
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_remaining_minute).getVisibility());
        String left = text(dialog, R.id.tv_remaining_hour) + ":" + text(dialog, R.id.tv_remaining_minute);
        // Either 1:0 or 0:59 passes, because a second may tick between starting the timer and
        // reading the views.
        assertTrue(left, left.equals("1:0") || left.equals("0:59"));

        // OK again without changes starts the same hour again.
        activity.okButton.performClick();
        idle(10);
        assertEquals(3600000L, app.getNextStartedService().getLongExtra("timerBroadcast", 0));
        HashMap<String, Integer> time = new CountdownHelper(activity).remainingTime();
        // After the restart, CountdownHelper must read at least 59 minutes left from prefs.
        assertTrue(time.get(DownloadCodes.HOUR) * 60 + time.get(DownloadCodes.MINUTE) >= 59);

        // Typed hours and minutes.
        activity.timerTab.performClick();
        touch(activity.hourInput, MotionEvent.ACTION_DOWN, 1, 1);
        activity.hourInput.setText("1");
        activity.minuteInput.setText("30");
        activity.okButton.performClick();
        // Typed time of 1 h 30 min is 90 × 60000 = 5400000 ms.
        assertEquals(5400000L, app.getNextStartedService().getLongExtra("timerBroadcast", 0));

        // Nothing chosen, too many hours, too many minutes: refused with a message each.
        String[][] refused = {{"", "", activity.getString(R.string.please_enter_time_first)},
                {"21", "", activity.getString(R.string.hour_constraint)},
                {"", "60", activity.getString(R.string.minute_constraint)}};
        // Each row must toast its message, keep the dialog open and start no service. Dismissing
        // the dialog resets it for the next row. The rows show 21 hours and 60 minutes are both
        // out of range.
        for (String[] input : refused) {
            activity.timerTab.performClick();
            touch(activity.hourInput, MotionEvent.ACTION_DOWN, 1, 1);
            activity.hourInput.setText(input[0]);
            activity.minuteInput.setText(input[1]);
            activity.okButton.performClick();
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            assertTrue(activity.timerDialog.isShowing());
            // assertNull works only because every earlier start was already taken off the queue by
            // getNextStartedService.
            assertNull(app.getNextStartedService());
            activity.timerDialog.dismiss();
        }
    }

    @Test
    public void theCountdownStopsAtZero() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.timerTab.performClick();
        activity.radio1Hour.performClick();
        activity.okButton.performClick();
        idle(10);
        // The timer ends two seconds from now.
        Calendar end = Calendar.getInstance();
        end.add(Calendar.SECOND, 2);
        // Overwrites the saved end time with a moment two seconds ahead, so the countdown reaches
        // zero quickly.
        prefs.saveTimeValues(end.get(Calendar.HOUR_OF_DAY), end.get(Calendar.MINUTE), end.get(Calendar.SECOND));
        activity.timerTab.performClick();
        View dialog = activity.timerDialogLayout;
        // The loop waits until the seconds read 0; the 2.5 s sleep after it then checks the
        // display stays at 0:0:0 instead of going on past zero.
        for (int i = 0; i < 100 && !"0".equals(text(dialog, R.id.tv_remaining_second)); i++) {
            Thread.sleep(50);
            idle(10);
        }
        Thread.sleep(2500);
        idle(10);
        String left = text(dialog, R.id.tv_remaining_hour) + ":" + text(dialog, R.id.tv_remaining_minute) + ":" + text(dialog, R.id.tv_remaining_second);
        assertEquals("0:0:0", left);
    }

    @Test
    public void theTimersEndClosesTheApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A local timerBroadcast triggers the activity's end-of-timer handling: a good-bye toast,
        // MyMusicService stopped, then finish.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("timerBroadcast"));
        idle(10);
        assertEquals(activity.getString(R.string.goodBye), ShadowToast.getTextOfLatestToast());
        assertEquals(MyMusicService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        // The app closes a second after the good-bye.
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theDefaultProfileStartsOnLaunchAndStopEndsIt() throws Exception {
        ProfileRepository repository = new ProfileRepository(RuntimeEnvironment.getApplication());
        // Default flag 1, icon 0, brightness 60, timer "1:30", music Rain, colour 0xFFFF8800, slot
        // 2. The timer "1:30" is later expected as 5400000 ms.
        repository.addProfile(new Profile("Reading", 1, 0, 60, "1:30", "Rain", 0xFFFF8800, 2));
        LiveData<List<Profile>> stored = repository.getProfiles();
        // An observer keeps the LiveData active so it loads. The loop waits up to about 5 s of 10
        // ms rounds for the inserted row to appear.
        stored.observeForever(list -> { });
        for (int i = 0; i < 500 && (stored.getValue() == null || stored.getValue().isEmpty()); i++) {
            Thread.sleep(10);
            idle(10);
        }
        // Marks 0 as the default profile to run; the activity is expected to start it on launch
        // and record 0 as the running profile number.
        prefs.setProfileDefault(0);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View headline = activity.findViewById(R.id.profile_headline_holder);
        for (int i = 0; i < 500 && headline.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(10);
            idle(10);
        }

        assertEquals(View.VISIBLE, headline.getVisibility());
        assertEquals("Reading", text(activity.getWindow().getDecorView(), R.id.profile_title));
        assertEquals(activity.getString(R.string.stop), text(activity.getWindow().getDecorView(), R.id.profile_text));
        // The timer tab dims to 0.25 alpha while a profile runs and returns to 1 after it stops.
        assertEquals(0.25f, activity.timerTab.getAlpha(), 0.001f);
        assertEquals(0xFFFF8800, prefs.getColor(2));
        assertEquals(0, prefs.getRunningProfileNumber());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The timer service is started before the music service, so the queue is read in that
        // order.
        assertEquals(5400000L, app.getNextStartedService().getLongExtra("timerBroadcast", 0));
        Intent music = app.getNextStartedService();
        assertEquals(MyMusicService.class.getName(), music.getComponent().getClassName());
        assertEquals("Rain", music.getStringExtra("TmusicName"));

        while (app.getNextStoppedService() != null) ;
        // Tapping the profile tab while a profile runs stops it. The headline hides, the running
        // number becomes -1, and the timer service then the music service are stopped.
        activity.profileTab.performClick();
        assertEquals(View.INVISIBLE, headline.getVisibility());
        assertEquals(1f, activity.timerTab.getAlpha(), 0.001f);
        assertEquals(-1, prefs.getRunningProfileNumber());
        assertEquals(MyTimerService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        assertEquals(MyMusicService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void backTwiceClosesTheApp() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first back press only toasts; the second finishes the activity and stops
        // MyTimerService.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.tap_again_to_exit), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(MyTimerService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }
}
