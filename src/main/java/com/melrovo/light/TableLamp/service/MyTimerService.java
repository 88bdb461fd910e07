/*
 * Runs a one-shot timer in the background and reports its end inside the app. Each start intent
 * carries a millisecond duration under the extra "timerBroadcast", and onHandleIntent sleeps on
 * the IntentService worker thread for that long, then sets the finished flag. When the service is
 * destroyed, onDestroy sends a local "timerBroadcast" broadcast only if that flag was set.
 * onStartCommand shows a "timer started" toast unless the intent sets "ignore_toast".
 */
package com.melrovo.light.TableLamp.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.melrovo.light.TableLamp.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class MyTimerService extends IntentService {


    /**
     * Set only after a sleep returns or is interrupted, and read in onDestroy to decide whether to
     * broadcast.
     */
    private boolean timerFinished = false;

    public MyTimerService() {
        super("MyTimerService");

    }

    @Override
    public void onDestroy() {
        if (timerFinished == true) {
            Log.e("sesh","timer");
            Intent intent = new Intent("timerBroadcast");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);

        }


        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // A missing extra gives 0, so the sleep returns at once and the timer still counts as
        // finished.
        long duration = intent.getLongExtra("timerBroadcast", 0);
        Log.e("Timer", duration + "");
        try {
            Thread.sleep(duration);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        timerFinished = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent skips the check and still shows the toast.
        if(intent != null){
            if (intent.getBooleanExtra("ignore_toast", false)) {

                return super.onStartCommand(intent, flags, startId);
            }
        }

        Toast.makeText(this, getResources().getString(R.string.timer_started), Toast.LENGTH_SHORT).show();
        return super.onStartCommand(intent, flags, startId);
    }
}
