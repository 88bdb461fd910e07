/*
 * Robolectric test of CountdownHelper.remainingTime. An end time saved with a clock value earlier
 * than now must count forward to that time tomorrow rather than give a negative or short result.
 */
package com.melrovo.light.TableLamp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import app.constants.DownloadCodes;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.HashMap;

import app.prefs.PrefsStore;
import testutil.Singletons;

@RunWith(RobolectricTestRunner.class)
public class CountdownHelperTest {
    private Context app;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Collapses the hours, minutes and seconds entries into one total, so 1 h 2 min 3 s gives
     * 3723.
     */
    private static int seconds(HashMap<String, Integer> time) {
        return time.get(DownloadCodes.HOURS_KEY) * 3600 + time.get(DownloadCodes.MINUTES_KEY) * 60 + time.get(DownloadCodes.SECONDS_KEY);
    }

    @Test
    public void anEndTimeEarlierInTheDayIsTomorrow() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        // one hour and ten minutes before now, as saveTime would have stored it yesterday
        int endMinutes = (hour * 60 + now.get(Calendar.MINUTE) - 70 + 24 * 60) % (24 * 60);
        // Adding a full day before the modulo keeps early hours from going negative. At 00:30, (30
        // − 70 + 1440) % 1440 = 1400, which is 23:20, and 1400 / 60 = 23, 1400 % 60 = 20 are
        // saved.
        PrefsStore.getInstance(app).saveTimeValues(endMinutes / 60, endMinutes % 60, now.get(Calendar.SECOND));
        int left = seconds(new CountdownHelper(app).remainingTime());
        // The expected value is the day less 70 minutes, 1370 × 60 = 82200 s. The delta of 2 lets
        // the clock tick between saving and reading.
        assertEquals((24 * 60 - 70) * 60, left, 2);

        // one second before now, in the same hour but for its first second
        now = Calendar.getInstance();
        // Stepping one second back puts the end just behind now. Only the first second of an hour
        // would cross into another hour, which the calendar handles, so the answer is a day less
        // one second.
        now.add(Calendar.SECOND, -1);
        PrefsStore.getInstance(app).saveTimeValues(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.SECOND));
        assertEquals(24 * 3600 - 1, seconds(new CountdownHelper(app).remainingTime()), 2);
    }
}
