/*
 * Tests OnScreenBoarding, the screen shown at launch. On a first run it stays open with a pager
 * whose next button walks page by page to a Finish label, and Finish or skip opens MainActivity,
 * finishes the screen and marks onboarding done in PrefsStore. Later launches forward straight to
 * MainActivity unless the intent carries the keepawake extra. Prefs are fresh for each test, so
 * every test begins as a first run.
 */
package com.melrovo.light.TableLamp.tutorial;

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
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.melrovo.light.TableLamp.MainActivity;
import com.melrovo.light.TableLamp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import app.prefs.PrefsStore;
import testutil.Singletons;

@RunWith(RobolectricTestRunner.class)
public class OnScreenBoardingTest {
    private PrefsStore prefs;

    @Before
    public void resetPrefs() {
        // Fresh singletons give a new PrefsStore, so onboarding isn't already marked done from an
        // earlier test.
        Singletons.reset();
        prefs = PrefsStore.getInstance(RuntimeEnvironment.getApplication());
    }

    private OnScreenBoarding start() {
        return Robolectric.buildActivity(OnScreenBoarding.class, new Intent()).setup().get();
    }

    private String startedActivity(OnScreenBoarding a) {
        // Class name of the next activity the screen asked to start, or null if it asked for none.
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Runs frames until the pager's smooth scroll has settled (the scroll advances as it draws). */
    private static void settle(OnScreenBoarding a) {
        View decor = a.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // The pager's smooth scroll advances as frames draw, so five rounds each idle 100 ms and
        // then draw the window into a bitmap.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(new Canvas(frame));
        }
    }

    @Test
    public void firstRunShowsTutorialWhoseFinishOpensMainScreen() {
        OnScreenBoarding a = start();
        assertFalse(a.isFinishing());
        assertNull(startedActivity(a));
        // A first run sets color slot 1 to #01FFFF.
        assertEquals(Color.parseColor("#01FFFF"), prefs.getColor(1));
        TextView next = a.findViewById(R.id.next_button);
        ViewPager pager = a.findViewById(R.id.MyViewPager);
        // Each of four taps must move exactly one page, from page 0 to page 4.
        for (int i = 1; i <= 4; i++) {
            next.performClick();
            settle(a);
            assertEquals(i, pager.getCurrentItem());
        }
        assertEquals(a.getString(R.string.finish), next.getText().toString());
        // selectedIndicator follows the last page, index 4.
        assertEquals(4, a.selectedIndicator);
        // Tapping Finish opens the main screen, finishes this one and records onboarding as done.
        next.performClick();
        assertEquals(MainActivity.class.getName(), startedActivity(a));
        assertTrue(a.isFinishing());
        assertTrue(prefs.isOnboardingDone());
    }

    @Test
    public void skipOpensMainScreenAndLaterRunsGoStraightThere() {
        OnScreenBoarding a = start();
        // Skip opens the main screen straight away.
        a.findViewById(R.id.skip_tutorial).performClick();
        assertEquals(MainActivity.class.getName(), startedActivity(a));
        assertTrue(a.isFinishing());

        // A slot 1 color changed after onboarding must survive the next launch, so the first-run
        // color is not written again.
        prefs.setColorSlot(1, Color.RED);
        OnScreenBoarding again = start();
        assertEquals(MainActivity.class.getName(), startedActivity(again));
        assertTrue(again.isFinishing());
        assertEquals(Color.RED, prefs.getColor(1));

        // A keep-awake launch (the tutorial from More, or its screen recreated) shows the tutorial.
        OnScreenBoarding tutorial = Robolectric.buildActivity(OnScreenBoarding.class, new Intent().putExtra("keepawake", 1)).setup().get();
        // With keepawake set nothing is started and the screen stays open, even though onboarding
        // is done.
        assertNull(startedActivity(tutorial));
        assertFalse(tutorial.isFinishing());
    }
}
