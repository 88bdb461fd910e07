/*
 * Runs a one-shot countdown on the IntentService worker thread. onStartCommand shows a toast,
 * onHandleIntent sleeps for the requested time and sets timerDone, and onDestroy sends a local
 * "timerBroadcast" once that work ends.
 */
package com.melrovo.light.TableLamp;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

public class MyTimerService extends IntentService {
    private boolean timerDone = false;

    public MyTimerService() {
        super("MyTimerService");
    }

    @Override
    public void onDestroy() {
        // Tell the app the timer ran out once the service finishes
        if (timerDone) {
            Intent i = new Intent("timerBroadcast");
            LocalBroadcastManager.getInstance(this).sendBroadcast(i);
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // The duration is in milliseconds and uses the same key as the broadcast action; a missing
        // extra gives 0, so the sleep returns at once.
        long duration = intent.getLongExtra("timerBroadcast", 0);
        Log.e("Timer", "" + duration);
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        timerDone = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Toast.makeText(this, "Timer has started ", Toast.LENGTH_SHORT).show();
        return super.onStartCommand(intent, flags, startId);
    }

}
