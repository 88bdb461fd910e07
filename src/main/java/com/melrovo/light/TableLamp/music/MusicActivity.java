/*
 * Lists music tracks in a RecyclerView and gates playback behind purchase flags or a rewarded
 * video. The purchase flags come in as intent extras in onCreate and decide whether the banner ad,
 * the rewarded ad and the in-app receivers are set up. Later, local broadcasts handled by
 * CachedReceiver, NotCachedReceiver and OwnerReceiver change those flags and rebuild the adapter.
 * The static PlaybackState.playingPosition is read on create and resume to restore the current
 * item, and the play, pause and stop receivers act on it only while the activity is resumed. A
 * "timerBroadcast" stops MyMusicService and, after a one-second delay on a background thread,
 * calls finishAffinity.
 */
package com.melrovo.light.TableLamp.music;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.R;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.lang.ref.WeakReference;

import common.ActivityConfigurator;
import util.NetworkUtils;
import music.MusicAdapter;
import music.MusicPlayListener;
import music.PlaybackState;
import app.prefs.PrefsStore;
import ixvonex.IxvoNexManager;

public class MusicActivity extends AppCompatActivity implements MusicPlayListener{

    /**
     * Holds the loaded rewarded ad; null until onAdLoaded fires, and set back to null on load
     * failure or after dismissal, so every ad is shown at most once and must be loaded again.
     */
    RewardedAd rewardedAd;
    /**
     * Purchase flags, public so the static receiver classes below can overwrite them; initial
     * values come from intent extras in onCreate.
     */
    public boolean boughtRemoveAd = false;
    public boolean boughtFullApp = false;
    public boolean boughtRemoveAdInternet = false;
    public boolean boughtFullAppInternet = false;
    /**
     * Null until onCreateOptionsMenu runs.
     */
    private MenuItem rewardMenuItem;
    /**
     * Created in onCreate only when boughtFullApp and boughtRemoveAd are not both true; otherwise
     * it stays null.
     */
    private IxvoNexManager billingClient;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * Recreated in every onResume and unregistered and nulled in onPause, so at most one instance
     * is registered at a time.
     */
    private TimerReceiver timerReceiver;
    private PrefsStore prefsStore;
    /**
     * Assigned by TimerReceiver when the exit sequence starts.
     */
    private AppExitThread exitThread;
    private BroadcastReceiver cachedReceiver;
    private BroadcastReceiver notCachedReceiver;
    private BroadcastReceiver ownerReceiver;
    private MusicAdapter adapter;
    private RecyclerView recyclerView;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityConfigurator.configure(this);
        setContentView(R.layout.activity_music);


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        prefsStore = PrefsStore.getInstance(getApplicationContext());
        // All four flags default to false when the starting intent lacks the extra.
        boughtRemoveAd = getIntent().getBooleanExtra("innappapurchaseboughtremoveadd", false);
        boughtFullApp = getIntent().getBooleanExtra("innappapurchaseboughtfullapp", false);
        boughtRemoveAdInternet = getIntent().getBooleanExtra("innappapurchaseboughtremoveaddInternet", false);
        boughtFullAppInternet = getIntent().getBooleanExtra("innappapurchaseboughtfullappInternet", false);
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        // adView is first looked up by moreAdView; setupBannerAd replaces it with the musicAdView
        // view when it runs. registerInAppReceivers captures whichever view is held at that
        // moment, so the order of these steps matters.
        adView = findViewById(R.id.moreAdView);
        Log.e("musicvalue", "oncreate");

        // Preloads a rewarded ad unless the full app is bought; the dialogs call loadRewardedAd
        // again anyway.
        if(!boughtFullApp){
            loadRewardedAd();
        }

        // The empty then-branch means the banner is set up only when both flags are false.
        if (boughtFullApp || boughtRemoveAd);
        else {
            setupBannerAd();
        }

        // The receivers and billing are skipped only when both flags are true; for example,
        // boughtFullApp true with boughtRemoveAd false still registers them.
        if (boughtFullApp && boughtRemoveAd) ;
        else {
            // Runs after setupBannerAd so the receivers hold the final adView reference.
            registerInAppReceivers();
            billingClient = new IxvoNexManager(this,true);
        }

        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));

        // The activity is passed twice: once as the context and once as the MusicPlayListener
        // whose onPlayRequested opens the premium dialog.
        adapter = new MusicAdapter(this, boughtRemoveAd, prefsStore.getRewardTokenKey(),this);
        recyclerView.setAdapter(adapter);


        // A negative position means nothing is playing. Otherwise the list scrolls one row past
        // it, for example position 3 scrolls to 4.
        if (PlaybackState.playingPosition >= 0) {
            recyclerView.scrollToPosition(PlaybackState.playingPosition + 1);
        }

        recyclerView.setItemViewCacheSize(10);

        // The dialog's buttons both set the shown flag, so it appears until the user taps either
        // one once.
        showDownloadDialogIfNeeded();
    }

    private void showDownloadDialogIfNeeded() {
        if (!prefsStore.isDownloadAlertShown()) showDownloadDialog();
    }

    /**
     * Called from onCreate only when both flags are false, so there the visible branch is taken.
     */
    private void setupBannerAd() {
        adView = (AdView) findViewById(R.id.musicAdView);
        if (boughtRemoveAd || boughtFullApp) adView.setVisibility(View.GONE);
        else    {
            Log.e("purchase","music activity not a single one");
            // Initialization runs with an empty callback, and the banner request is issued right
            // away without waiting for it to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {

                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            adView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered only between onResume and onPause.
     */
    BroadcastReceiver playReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("musicPlaybat")){
                Log.e("notificationClicked","play");
                    // The guard skips the sentinel values -1 and -2 that onResume treats
                    // specially.
                    if(PlaybackState.playingPosition >= 0)adapter.playItem(PlaybackState.playingPosition);
                    // controlState is a static shared with other code; play writes 0 and pause
                    // writes 1.
                    PlaybackState.controlState = 0;
            }
        }
    };

    BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("musicPausebatti")){
                    // Calls the same playItem as the play receiver; only the value written to
                    // controlState differs.
                    if(PlaybackState.playingPosition>=0)adapter.playItem(PlaybackState.playingPosition);
                    PlaybackState.controlState = 1;
                Log.e("notificationClicked","pause");

            }
        }
    };

    /**
     * Re-setting the same adapter makes the RecyclerView rebind every row; the view cache is set
     * to 8 here, compared with 10 in onCreate.
     */
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("musicStopba")){
                    int indexCopy = PlaybackState.playingPosition;

                    recyclerView.setAdapter(adapter);
                    recyclerView.setItemViewCacheSize(8);
                Log.e("notificationClicked","stopped : " + indexCopy);

            }
        }
    };

    private void registerPlaybackReceivers() {
        // Fetches the same application-wide singleton again before registering.
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());

        // The action strings must match the ones used by the senders of these broadcasts exactly.
        IntentFilter playFilter = new IntentFilter("musicPlaybat");
        localBroadcastManager.registerReceiver(playReceiver, playFilter);
        IntentFilter pauseFilter = new IntentFilter("musicPausebatti");
        localBroadcastManager.registerReceiver(pauseReceiver, pauseFilter);
        IntentFilter stopFilter = new IntentFilter("musicStopba");
        localBroadcastManager.registerReceiver(stopReceiver, stopFilter);
    }

    /**
     * Each receiver keeps only weak references to adView and this activity, so a receiver does not
     * keep either alive after the activity is destroyed.
     */
    private void registerInAppReceivers() {
        cachedReceiver = new CachedReceiver(adView,this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("inappBroadcastCache");
        localBroadcastManager.registerReceiver(cachedReceiver, filter);

        notCachedReceiver = new NotCachedReceiver(adView,this);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("inappBroadcastNotCache");
        localBroadcastManager.registerReceiver(notCachedReceiver, filter2);

        ownerReceiver = new OwnerReceiver(adView,this);
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("inappBroadcastOwner");
        localBroadcastManager.registerReceiver(ownerReceiver, filter3);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_music, menu);

        rewardMenuItem = menu.findItem(R.id.id_watch_reward_ic);
        // The reward icon is hidden once the full app is bought or a reward token is already
        // stored in PrefsStore.
        if(boughtFullApp || prefsStore.getRewardTokenKey())rewardMenuItem.setVisible(false);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // After a normal onPause, timerReceiver has already been unregistered and nulled.
        localBroadcastManager.unregisterReceiver(timerReceiver);
        localBroadcastManager.unregisterReceiver(cachedReceiver);
        localBroadcastManager.unregisterReceiver(notCachedReceiver);
        localBroadcastManager.unregisterReceiver(ownerReceiver);

        // Detaches the banner from its parent before destroying it.
        if (adView != null) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
        }
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if(id == android.R.id.home){

            // The home button behaves like back, with a fade transition.
            onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }else if(id == R.id.id_watch_reward_ic){
            showWatchRewardDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This local variable shadows the field but holds the same singleton instance.
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Removes the three playback receivers registered in onResume, so they only react while
        // the activity is in the foreground.
        localBroadcastManager.unregisterReceiver(stopReceiver);
        localBroadcastManager.unregisterReceiver(pauseReceiver);
        localBroadcastManager.unregisterReceiver(playReceiver);

        // Nulling the field lets onResume and onDestroy see that the timer receiver is no longer
        // registered.
        if (timerReceiver != null) {
            localBroadcastManager.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }

        Log.e("onpause", "onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Guards against registering a second timer receiver when onResume runs without a matching
        // onPause.
        if (timerReceiver != null) {
            localBroadcastManager.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
        timerReceiver = new TimerReceiver(this,this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("timerBroadcast");
        localBroadcastManager.registerReceiver(timerReceiver, filter);

        registerPlaybackReceivers();

        // A position of 0 or more replays that item. A position of -2 rebinds the list once and
        // then becomes -1, so the reset does not repeat on the next resume.
        if (PlaybackState.playingPosition >= 0) {
            adapter.playItem(PlaybackState.playingPosition);
        } else if (PlaybackState.playingPosition == -2) {
            recyclerView.setAdapter(adapter);
            recyclerView.setItemViewCacheSize(8);
            PlaybackState.playingPosition = -1;
        }
    }

    /**
     * Static, with weak references, so a pending broadcast does not hold the activity in memory.
     */
    private static class TimerReceiver extends BroadcastReceiver {
        WeakReference<MusicActivity> activityRef;
        WeakReference<Context> contextRef;


        TimerReceiver(MusicActivity activity, Context context) {
            activityRef = new WeakReference<>(activity);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    // On the timer action, stops MyMusicService, shows a goodbye toast and starts
                    // the delayed exit thread; nothing happens if the activity is already gone.
                    if (intent.getAction().equals("timerBroadcast")) {
                        if (activityRef.get() != null) {
                            activityRef.get().stopService(new Intent(activityRef.get(), MyMusicService.class));
                            Toast.makeText(contextRef.get().getApplicationContext(), contextRef.get().getApplicationContext().getString(R.string.goodBye), Toast.LENGTH_SHORT).show();
                            Log.e("goodbye", "music");
                            activityRef.get().exitThread = new AppExitThread(activityRef.get());
                            activityRef.get().exitThread.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Waits briefly on its own thread, then finishes the activity and the activities below it in
     * the task that share its affinity.
     */
    private static class AppExitThread extends Thread {
        WeakReference<Activity> activityRef;

        AppExitThread(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // Thread.interrupted also clears the flag. An interrupt during sleep is only printed,
            // and finishAffinity still runs.
            if (!Thread.interrupted()) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (activityRef.get() != null)
                    activityRef.get().finishAffinity();
            }
        }
    }

    /**
     * Reverses a purchase: shows the banner and clears both flags, but it does not rebuild the
     * adapter or restore the reward menu item.
     */
    private static class NotCachedReceiver extends BroadcastReceiver {

        private WeakReference<AdView> adViewRef;
        private WeakReference<MusicActivity> activityRef;

        private NotCachedReceiver(AdView adView, MusicActivity activity) {
            adViewRef = new WeakReference<>(adView);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            // The action is read without a null check, unlike the other receivers.
            if (intent.getAction().equals("inappBroadcastNotCache")) {
                Log.e("baire","chole to not Cached inside");
                if (adViewRef.get() != null) {
                    Log.e("baire","MusicAct ");
                    adViewRef.get().setVisibility(View.VISIBLE);
                }
                if (activityRef.get() != null) {
                    activityRef.get().boughtRemoveAd = false;
                    activityRef.get().boughtFullApp = false;

                }
            }
        }
    }

    /**
     * Maps the "premiumapp" extra to boughtRemoveAd and "full_premiumapp" to boughtFullApp, and
     * hides the banner for either one.
     */
    private static class CachedReceiver extends BroadcastReceiver {
        WeakReference<AdView> adViewRef;
        WeakReference<MusicActivity> activityRef;

        private CachedReceiver(AdView adView, MusicActivity activity) {
            adViewRef = new WeakReference<>(adView);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("inappBroadcastCache")) {
                        Log.e("baire", "chole to Cached inside");
                        if (intent.getBooleanExtra("premiumapp", false)) {
                            if (adViewRef.get() != null) {
                                adViewRef.get().setVisibility(View.GONE);
                                Log.e("bought", "cached");
                            }
                            if (activityRef.get() != null) {
                                activityRef.get().boughtRemoveAd = true;
                            }
                        }
                        if (intent.getBooleanExtra("full_premiumapp", false)) {
                            if (adViewRef.get() != null) {
                                adViewRef.get().setVisibility(View.GONE);
                                Log.e("bought", "cached");
                            }
                            if (activityRef.get() != null) activityRef.get().boughtFullApp = true;
                        }
                        // Runs for every matching action, even when neither extra is true. The
                        // adapter is rebuilt with the current flags and reward token, and the
                        // reward icon is hidden.
                        if(activityRef.get() != null){
                            MusicActivity activity = activityRef.get();
                            activity.adapter = new MusicAdapter(activity,activityRef.get().boughtRemoveAd,activity.prefsStore.getRewardTokenKey(),activity);
                            activity.recyclerView.setAdapter(activityRef.get().adapter);
                            activity.rewardMenuItem.setVisible(false);
                        }

                    }
                }
            }
        }
    }

    /**
     * Reacts only to "full_premiumapp"; boughtRemoveAd keeps its current value when the adapter is
     * rebuilt.
     */
    private static class OwnerReceiver extends BroadcastReceiver {
        WeakReference<AdView> adViewRef;
        WeakReference<MusicActivity> activityRef;

        private OwnerReceiver(AdView adView, MusicActivity activity) {
            adViewRef = new WeakReference<>(adView);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction() != null) {
                    if (intent.getAction().equals("inappBroadcastOwner")) {

                        if (intent.getBooleanExtra("full_premiumapp", false)) {
                            if (adViewRef.get() != null) {
                                adViewRef.get().setVisibility(View.GONE);
                                Log.e("bought", "cached");
                            }
                            if (activityRef.get() != null) activityRef.get().boughtFullApp = true;
                        }
                        if(activityRef.get() != null){
                            MusicActivity activity = activityRef.get();
                            activity.adapter = new MusicAdapter(activity,activityRef.get().boughtRemoveAd,activity.prefsStore.getRewardTokenKey(),activity);
                            activity.recyclerView.setAdapter(activityRef.get().adapter);
                            activity.rewardMenuItem.setVisible(false);
                        }
                    }
                }
            }
        }
    }

    /**
     * When no ad is loaded yet, it only logs; the caller has usually already dismissed its dialog.
     */
    private void showRewardedAd(){
        if(rewardedAd!=null){
            rewardedAd.show(MusicActivity.this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    // Persists the reward token so later adapters and onCreateOptionsMenu see it,
                    // then rebuilds the adapter with the token set to true right away.
                    prefsStore.setRewardTokenKey(true);
                    Log.e("musicreward", "The user earned the reward.");
                    adapter = new MusicAdapter(MusicActivity.this,boughtRemoveAd,true,MusicActivity.this);
                    recyclerView.setAdapter(adapter);
                    if(rewardMenuItem!=null)rewardMenuItem.setVisible(false);
                    int rewardAmount = rewardItem.getAmount();
                    String rewardType = rewardItem.getType();
                }
            });
        } else {
            Log.e("musicreward", "The rewarded ad wasn't ready yet.");
        }
    }

    /**
     * Every call starts a fresh asynchronous load; whichever callback arrives last decides the
     * value of rewardedAd. It is called from onCreate and from both reward dialogs.
     */
    public void loadRewardedAd(){
        RewardedAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // Handle the error.
                        Log.d("musicreward", loadAdError.getMessage());
                        // Clearing the field makes showRewardedAd and the watch dialog treat the
                        // ad as not ready.
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdLoaded(RewardedAd ad) {
                        rewardedAd = ad;
                        Log.e("musicreward", "Ad was loaded.");
                        // The content callback is attached to each newly loaded ad before it can
                        // be shown.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Called when ad is dismissed.
                                Log.e("musicreward", "Ad was dismissed.");
                                // A dismissed ad cannot be shown again, so the field is cleared
                                // until the next load.
                                rewardedAd = null;
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                                // Called when ad fails to show.
                                Log.e("musicreward", "Ad failed to show.");
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                                // Called when ad is shown.
                                Log.e("musicreward", "Ad was shown.");
                            }
                        });
                    }
                });
    }

    /**
     * The position is ignored; every play request that reaches the activity opens the premium
     * dialog.
     */
    @Override
    public void onPlayRequested(int position) {
        showPremiumDialog();
    }

    /**
     * Both buttons record that the alert was shown, so cancelling also stops it from reappearing.
     */
    public void showDownloadDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this,R.style.customAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.my_alert_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.alertDialogHeading);
        TextView textMessage = (TextView) view.findViewById(R.id.alertDialogDesc);
        TextView buttonPositive = (TextView) view.findViewById(R.id.alertDialogOk);
        TextView buttonNegetive = (TextView) view.findViewById(R.id.alertDialogCancel);

        title.setText(getResources().getString(R.string.download_sound));
        textMessage.setText(getResources().getString(R.string.keep_the_app_lite));
        buttonPositive.setText(R.string.ok);

        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.create();


        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsStore.setDownloadAlertShown(true);
                dialog.dismiss();
            }
        });

        buttonNegetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsStore.setDownloadAlertShown(true);
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Offers the full-app purchase, a rewarded video, or cancel.
     */
    public void showPremiumDialog(){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this,R.style.customAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.music_premium_alert_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.alertDialogHeading);
        TextView textMessage = (TextView) view.findViewById(R.id.alertDialogDesc);
        TextView buttonPositive = (TextView) view.findViewById(R.id.alertDialogOk);
        TextView buttonNegetive = (TextView) view.findViewById(R.id.alertDialogCancel);
        TextView buttonWatchReward = (TextView) view.findViewById(R.id.alertDialogWatchReward);

        // Starts loading when the dialog opens so that the watch button has a chance of finding a
        // ready ad.
        loadRewardedAd();

        buttonPositive.setText(getResources().getString(R.string.purchase));

        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.create();

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests the product id "full_premiumapp". The purchase result comes back
                // through the in-app broadcasts handled above.
                billingClient.launchPurchaseFlow(0, "full_premiumapp");
                dialog.dismiss();
            }
        });

        buttonWatchReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed even if no ad was ready.
                showRewardedAd();
                dialog.dismiss();
            }
        });

        buttonNegetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Always returns true; onOptionsItemSelected ignores the result.
     */
    public boolean showWatchRewardDialog(){
        loadRewardedAd();
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                this,R.style.customAlertDialog);
        View view = getLayoutInflater().inflate(R.layout.my_alert_dialog, null);
        TextView title = (TextView) view.findViewById(R.id.alertDialogHeading);
        TextView textMessage = (TextView) view.findViewById(R.id.alertDialogDesc);
        TextView buttonPositive = (TextView) view.findViewById(R.id.alertDialogOk);
        TextView buttonNegetive = (TextView) view.findViewById(R.id.alertDialogCancel);

        title.setText(getResources().getString(R.string.reward));
        textMessage.setText(getResources().getString(R.string.watch_reward_video));
        buttonPositive.setText(R.string.watch);

        alertDialogBuilder.setView(view);
        final AlertDialog dialog = alertDialogBuilder.create();

        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 means no network connection
                if (NetworkUtils.getConnectivityStatus(MusicActivity.this) == 0) {
                    Toast.makeText(MusicActivity.this,MusicActivity.this.getResources().getString(R.string.please_check_your_network_connection), Toast.LENGTH_LONG).show();
                    return;
                }

                // The load started at the top of this method may still be running; the dialog
                // stays open so the user can tap again once it finishes.
                if(rewardedAd == null){
                    Toast.makeText(MusicActivity.this,MusicActivity.this.getResources().getString(R.string.please_wait_while_ad_is_loaded), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The dialog is dismissed only when the network is up and an ad is loaded.
                showRewardedAd();
                dialog.dismiss();
            }
        });

        buttonNegetive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
        return true;
    }
}
