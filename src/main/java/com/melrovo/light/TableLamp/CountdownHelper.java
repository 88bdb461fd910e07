package com.melrovo.light.TableLamp;

import android.content.Context;
import android.util.Log;

import app.prefs.PrefsStore;
import app.constants.DownloadCodes;

import java.util.Calendar;
import java.util.HashMap;

/**
 * Keeps a target clock time in preferences and reports the time left until it.
 */
public class CountdownHelper {

    Context context;

    CountdownHelper(Context context){
        this.context = context;
    }

    /*
    * @return a HashMap<String, Integer> containing hour, min, sec in the keys:
    * DownloadCodes.HOUR
    * DownloadCodes.MINUTE
    * DownloadCodes.SECOND
    * */
    HashMap<String, Integer> remainingTime(){
        PrefsStore prefsStore = PrefsStore.getInstance(this.context);
        Integer prefHour = prefsStore.getIntByKey(DownloadCodes.HOUR);
        Integer prefMinute = prefsStore.getIntByKey(DownloadCodes.MINUTE);
        Integer prefSeconds = prefsStore.getIntByKey(DownloadCodes.SECOND);

        Log.e("time", prefHour + " : " + prefMinute);

        Calendar calendar = Calendar.getInstance();
        int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
        int currentMinute = calendar.get(Calendar.MINUTE);
        int currentSeconds = calendar.get(Calendar.SECOND);

        // A target time earlier than the current time is taken as the next day. For example,
        // target 01:10:00 at 23:20:30 gives hours 2, minutes -10 and seconds -30. After borrowing,
        // that becomes 1:49:30.
        int remainingHours = prefHour * 3600 + prefMinute * 60 + prefSeconds
                < currentHour * 3600 + currentMinute * 60 + currentSeconds ? prefHour + 24 : prefHour;
        remainingHours = remainingHours - currentHour;
        int remainingMinutes = prefMinute - currentMinute;
        int remainingSeconds = prefSeconds - currentSeconds;

        Log.e("remainSecond", remainingHours + " : " + remainingMinutes + " : " + remainingSeconds);

        // borrow a minute when the remaining seconds are negative
        if(remainingSeconds<0){
            remainingMinutes = remainingMinutes-1;
            remainingSeconds = 60 + remainingSeconds;
        }
        // borrow an hour when the remaining minutes are negative
        if(remainingMinutes<0){
            remainingHours = remainingHours-1;
            remainingMinutes = 60+ remainingMinutes;
        }

        HashMap<String, Integer> time = new HashMap<>();
        time.put(DownloadCodes.HOUR, remainingHours);
        time.put(DownloadCodes.MINUTE, remainingMinutes);
        time.put(DownloadCodes.SECOND, remainingSeconds);
        return time;
    }

    /*
    * saves time from the current time
    * @param hours anticipated passed hours
    * @param minutes anticipated passed minutes
    * */
    void saveTime(long hours, long minutes){
        Calendar calendar = Calendar.getInstance();
        // For example, at 22:50:15, saveTime(3, 20) gives hour 25 and minute 70. Carrying gives
        // 26:10, and wrapping gives 02:10:15.
        int hour = calendar.get(Calendar.HOUR_OF_DAY) + (int) hours;
        int minute = calendar.get(Calendar.MINUTE) + (int) minutes;
        int second = calendar.get(Calendar.SECOND);

        Log.e("putTime", hours + " : " + minutes);

        // At most one hour is carried. minute%60 keeps the minute in 0–59.
        if(minute>59){
            hour = hour+1;
            minute = minute%60;
        }
        // Wraps to a 0–23 clock hour, the range remainingTime compares against HOUR_OF_DAY.
        hour = hour % 24;

        Log.e("timeCurrent", calendar.get(Calendar.HOUR_OF_DAY) + " : " + calendar.get(Calendar.MINUTE) + " : " + calendar.get(Calendar.SECOND));

        PrefsStore prefsStore = PrefsStore.getInstance(context);
        prefsStore.saveTimeValues(hour, minute, second);
    }
}
