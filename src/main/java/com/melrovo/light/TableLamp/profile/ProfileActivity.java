/*
 * Shows the user's saved lamp profiles and lets them save the current lamp state as a new profile.
 * On creation it reads the purchase flags and the timer's hour and minute from the launching
 * Intent, then observes the repository's profile list to fill the RecyclerView or show an empty
 * message. The add action in the action bar opens a dialog that takes a snapshot of the
 * brightness, preset colour, playing track and timer. Past two profiles, that action opens a
 * purchase prompt unless the full app is bought. Local broadcasts update the purchase flags and
 * the ad banner, and a timer broadcast stops music and closes the app's task.
 */
package com.melrovo.light.TableLamp.profile;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.PremiumActivity;
import com.melrovo.light.TableLamp.R;
import com.melrovo.light.TableLamp.music.MyMusicService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import music.MusicItem;
import music.MusicItemFactory;
import music.PlaybackState;

import profile.adapter.IconListAdapter;
import profile.adapter.IconPickListener;
import icons.ProfileIcons;
import profile.adapter.ProfileAdapter;

import ixvonex.IxvoNexManager;

import app.prefs.PrefsStore;

import model.Profile;
import data.ProfileRepository;

import app.constants.DownloadCodes;

public class ProfileActivity extends AppCompatActivity implements IconPickListener {

    /**
     * Set by the profile list observer to the size of the latest list; the add action reads it to
     * enforce the two-profile limit for users without the full app.
     */
    private int profileCount = 0;
    private RecyclerView profileList;
    private LinearLayout emptyMessageHolder;

    private ProfileRepository profileRepository;
    private List<Profile> profiles;
    private ProfileAdapter profileAdapter;
    private LocalBroadcastManager localBroadcastManager;
    private PrefsStore settings;
    private boolean iconsEnabled;
    private TimerReceiver timerReceiver;
    private FinishAppThread exitThread;

    /**
     * Icon index for the profile being created. The add dialog resets it to 0 and IconListAdapter
     * updates it through onIconPicked.
     */
    private int selectedIcon=0;

    /**
     * Read from the launching Intent, where -1 means that part of the timer is not set; when both
     * are -1 the dialog shows the timer as infinite.
     */
    int timerMinute,timerHour;

    /**
     * These four flags are filled from Intent extras and by the purchase receivers, and passed on
     * unchanged to PremiumActivity under the same extra keys.
     */
    public boolean removeAdsPurchased = false;
    public boolean fullAppPurchased = false;
    public boolean internetRemoveAdsPurchased=false;
    public boolean internetFullAppPurchased=false;

    private IxvoNexManager adManager;
    private AdView adView;
    private BroadcastReceiver cacheReceiver;
    private BroadcastReceiver notCacheReceiver;
    private BroadcastReceiver internetReceiver;

    /**
     * Shortens a track name to its first word, adding ".." when anything follows the first space.
     * For example, "Rain Forest Night" splits into ["Rain", "Forest Night"] and gives "Rain..". A
     * name with no space comes back whole, and "" gives "".
     */
    private String abbreviate(String str){
        String words[] = str.split(" ",2);
        String abbreviation="";
        for (int i = 0; i < words.length ; i++) {
            if(i==0)abbreviation=words[i];
            if(i==1)abbreviation=abbreviation+"..";
        }
        return abbreviation;
    }

    /**
     * Hides the banner when either purchase removes ads; otherwise it starts the Mobile Ads SDK,
     * requests a banner and shows it. onCreate only calls it when neither flag is set, so the hide
     * branch matters only for later calls.
     */
    private void loadAdView(){
        adView = findViewById(R.id.profileAdView);
        if (fullAppPurchased || removeAdsPurchased) {
            adView.setVisibility(View.GONE);
        } else {
            Log.e("loadad","profile");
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
     * Must run after loadAdView has assigned adView, because each receiver captures the AdView
     * reference at construction time and would otherwise hold null. Each receiver listens for a
     * single action on the app-local broadcast manager.
     */
    private void registerReceivers(){
        cacheReceiver = new CacheReceiver(adView,this);
        notCacheReceiver = new NotCacheReceiver(adView,this);
        internetReceiver = new PremiumInternetReceiver(adView,this);

        IntentFilter cacheFilter=new IntentFilter();
        cacheFilter.addAction("inappBroadcastCache");
        localBroadcastManager.registerReceiver(cacheReceiver,cacheFilter);

        IntentFilter notCacheFilter=new IntentFilter();
        notCacheFilter.addAction("inappBroadcastNotCache");
        localBroadcastManager.registerReceiver(notCacheReceiver,notCacheFilter);

        IntentFilter internetFilter=new IntentFilter();
        internetFilter.addAction("inappBroadcastInternet");
        localBroadcastManager.registerReceiver(internetReceiver,internetFilter);
    }

    @Override
    public void onIconPicked(int icon) {
        // Called by IconListAdapter when an icon is picked. Each add dialog starts it at 0, the
        // icon its grid shows as picked.
        selectedIcon = icon;
    }

    /**
     * Builds the create-profile dialog from the current lamp state. The state is read when the
     * dialog opens, not when Create is pressed, so later changes are not captured.
     */
    public void showAddProfileDialog(){
        AlertDialog.Builder createProfileDialog = new AlertDialog.Builder(this, R.style.customAlertDialog);
        View createProfileLayout = LayoutInflater.from(this).inflate(R.layout.create_profile_alert_dialog,null);
        final AlertDialog alertDialog = createProfileDialog.create();
        alertDialog.setView(createProfileLayout);
        alertDialog.show();
        TextView cancelProfile = createProfileLayout.findViewById(R.id.profile_cancel);
        TextView createProfile = createProfileLayout.findViewById(R.id.profile_create);
        TextView currentBrightness = createProfileLayout.findViewById(R.id.profile_create_brightness);
        TextView currentTimer = createProfileLayout.findViewById(R.id.profile_create_timer);
        TextView currentColor = createProfileLayout.findViewById(R.id.profile_create_color);
        TextView currentMusic = createProfileLayout.findViewById(R.id.profile_create_music);
        EditText profileName = createProfileLayout.findViewById(R.id.profile_name);
        // Matches the icon the new grid shows as selected, so a profile saved without tapping an
        // icon gets icon 0.
        selectedIcon = 0;
        // Folds the current item index into the preset range. For example, with a PRESET_COUNT of
        // 5, item 12 maps to preset 2.
        final int presetNumber = settings.getCurrentItem() % DownloadCodes.PRESET_COUNT;
        // The stored brightness is a 0 to 1 fraction, and the cast truncates: 0.755 becomes 75,
        // not 76.
        final int brightnessPercent = (int)(settings.getCurrentBrightness() * 100);
        // A negative position means no track is playing; the dialog then shows "--" and the
        // profile stores "--".
        final int musicNumber = PlaybackState.playingPosition;
        final String timerTime;
        final String timerTimeForLayout;
        final int color = settings.getColor(presetNumber);
        final String brightness = brightnessPercent +"%";
        ImageView color_icon = createProfileLayout.findViewById(R.id.profile_create_color_icon);
        color_icon.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        currentBrightness.setText(brightness);
        // Chooses the timer text from the -1 markers. For example, hour 1 with minute -1 stores
        // "1" and shows "1" plus the hour indicator, while hour 1 with minute 30 stores "1:30".
        if(timerHour == -1 && timerMinute == -1) {
            timerTime = getResources().getString(R.string.infinite);
            timerTimeForLayout = timerTime;
            currentTimer.setText(timerTime);
        }
        else {
            if(timerMinute == -1) {
                timerTime = String.valueOf(timerHour);
                timerTimeForLayout = timerHour + getString(R.string.profile_time_hour_indicator);
            }
            else if(timerHour == -1) {
                timerTime = String.valueOf(timerMinute);
                timerTimeForLayout = timerMinute + getString(R.string.profile_time_minute_indicator);
            }
            else {
                timerTime = timerHour + ":" + timerMinute;
                timerTimeForLayout = timerHour + ":" + timerMinute + getString(R.string.profile_time_hour_indicator);
            }
            // The stored timerTime leaves out the unit suffix that the on-screen text carries.
            currentTimer.setText(timerTimeForLayout);
        }
        MusicItemFactory musicItemFactory = new MusicItemFactory();
        Resources resources = getApplicationContext().getResources();
        final ArrayList<MusicItem> musicItems = musicItemFactory.loadItems(resources);
        // Only the label is abbreviated; the profile itself stores the full track name.
        currentMusic.setText(musicNumber >= 0 ? abbreviate(musicItems.get(musicNumber).getName()) : "--");
        currentColor.setText(getResources().getString(R.string.preset)+" "+presetNumber);
        cancelProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // An empty name shows a toast and returns without dismissing, so the user can type a name
        // and try again.
        createProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String profile_name = profileName.getText().toString();
                if(TextUtils.isEmpty(profile_name)) {
                    Toast.makeText(ProfileActivity.this,getResources().getString(R.string.insert_profile_name),Toast.LENGTH_SHORT).show();
                    return;
                }
                String musicString = musicNumber < 0 ? "--" : musicItems.get(musicNumber).getName();
                // The brightness, colour, preset, music and timer values are the ones captured
                // when the dialog opened.
                Profile profile = new Profile(profile_name,0, selectedIcon, brightnessPercent, timerTime, musicString,color,presetNumber);
                // A new repository instance is made for the insert, separate from the one whose
                // profile list onCreate observes.
                ProfileRepository profileRepository = new ProfileRepository(getApplication());
                profileRepository.addProfile(profile);
                alertDialog.dismiss();
            }
        });
        RecyclerView iconList = createProfileLayout.findViewById(R.id.profile_icon_selector_recyelerview);
        ArrayList<Integer> iconListData = new ProfileIcons().getIconList();
        // Shows the available profile icons four to a row. This activity is the pick listener, so
        // a tap updates selectedIcon.
        iconList.setLayoutManager(new GridLayoutManager(this, 4));
        IconListAdapter iconListAdapter = new IconListAdapter(this,iconListData,iconsEnabled);
        iconListAdapter.setPickListener(this);
        iconList.setAdapter(iconListAdapter);
    }

    /**
     * Shows a purchase prompt with the given description. OK opens PremiumActivity with the four
     * purchase flags and Cancel only dismisses the dialog.
     */
    public void showPremiumDialog(String desc){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.customAlertDialog);
        View alertDialogView = getLayoutInflater().inflate(R.layout.my_alert_dialog,null);
        TextView alertDialogHeading = alertDialogView.findViewById(R.id.alertDialogHeading);
        TextView alertDialogDesc = alertDialogView.findViewById(R.id.alertDialogDesc);
        TextView alertDialogOk = alertDialogView.findViewById(R.id.alertDialogOk);
        TextView alertDialogCancel = alertDialogView.findViewById(R.id.alertDialogCancel);
        alertDialogHeading.setText(R.string.premium_feature);
        alertDialogDesc.setText(desc);
        alertDialogOk.setText(R.string.purchase);
        alertDialogBuilder.setView(alertDialogView);
        final AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialogOk.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                Intent upgradeActivityIntent = new Intent(ProfileActivity.this, PremiumActivity.class);
                upgradeActivityIntent.putExtra("innappapurchaseboughtremoveadd",removeAdsPurchased);
                upgradeActivityIntent.putExtra("innappapurchaseboughtfullapp",fullAppPurchased);
                upgradeActivityIntent.putExtra("innappapurchaseboughtremoveaddInternet",internetRemoveAdsPurchased);
                upgradeActivityIntent.putExtra("innappapurchaseboughtfullappInternet",internetFullAppPurchased);
                startActivity(upgradeActivityIntent);
                alertDialog.dismiss();
            }
        });
        alertDialogCancel.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        settings = PrefsStore.getInstance(this.getApplicationContext());
        removeAdsPurchased = getIntent().getBooleanExtra("innappapurchaseboughtremoveadd",false);
        fullAppPurchased = getIntent().getBooleanExtra("innappapurchaseboughtfullapp",false);
        internetRemoveAdsPurchased = getIntent().getBooleanExtra("innappapurchaseboughtremoveaddInternet",false);
        internetFullAppPurchased = getIntent().getBooleanExtra("innappapurchaseboughtfullappInternet",false);
        localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // A missing extra becomes -1, the same marker showDeleteDialog-free code in
        // showAddProfileDialog treats as "not set", so an Intent without both extras gives an
        // infinite timer.
        timerHour = getIntent().getIntExtra("TIMER_HOUR",-1);
        timerMinute = getIntent().getIntExtra("TIMER_MINUTE",-1);
        if (!fullAppPurchased && !removeAdsPurchased) { //ads are only loaded when no purchase removes them
            // The ad manager, the banner load and the purchase receivers are all set up only in
            // this branch. When the app starts already purchased, no purchase broadcast is
            // received here.
            adManager = new IxvoNexManager(this, true);
            loadAdView();
            registerReceivers();
        }
        profileList = findViewById(R.id.recyclerview_profile);
        // This finds the same banner view that loadAdView may already have assigned, so adView is
        // set even when ads are skipped.
        adView = findViewById(R.id.profileAdView);
        emptyMessageHolder = findViewById(R.id.emptyProfileMessageHolder);
        emptyMessageHolder.setVisibility(View.GONE);
        //set on screen items info
        profileRepository = new ProfileRepository(getApplication());
        // Called whenever the stored profile list changes. A non-empty list fades the RecyclerView
        // in and replaces its adapter with a new one built on that list; an empty list fades it
        // out and shows the empty message instead.
        profileRepository.getProfiles().observe(this, new Observer<List<Profile>>() {
            @Override
            public void onChanged(List<Profile> profiles1) {
                // profileCount is updated before the branch, so the add limit follows the latest
                // list size even when that list is empty.
                profileCount = profiles1.size();
                if(profileCount != 0) {
                    profileList.animate().alpha(1.0f);
                    profiles = profiles1;
                    emptyMessageHolder.setVisibility(View.GONE);
                    profileList.setLayoutManager(new LinearLayoutManager(getApplicationContext(),RecyclerView.VERTICAL,false));
                    profileAdapter = new ProfileAdapter(ProfileActivity.this,profiles,profileRepository,iconsEnabled);
                    profileList.setAdapter(profileAdapter);
                }
                else {
                    profileList.animate().alpha(0.0f);
                    emptyMessageHolder.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bookmark, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Unregisters the timer receiver if onStop has not already done so.
     */
    @Override
    protected void onDestroy() {
        if(timerReceiver != null) {
            localBroadcastManager.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch(item.getItemId()) {
            // The fade transition is applied right after onBackPressed so it replaces the default
            // closing animation.
            case android.R.id.home: onBackPressed(); overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out); break;
            case R.id.id_bookmark_add:
                    // Without the full app, adding is allowed only below two profiles. For
                    // example, with 2 saved profiles and only the remove-ads purchase, the premium
                    // prompt opens instead.
                    if(profileCount < 2||fullAppPurchased){
                        showAddProfileDialog();
                    }else{
                        showPremiumDialog(getString(R.string.to_create_more_profile));
                    }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The timer receiver is registered from onResume until onStop. Any existing receiver is
     * unregistered first so that the same broadcast never reaches two receivers.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(timerReceiver != null) {
            localBroadcastManager.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
        timerReceiver = new TimerReceiver(ProfileActivity.this,this);
        IntentFilter timerfilter=new IntentFilter();
        timerfilter.addAction("timerBroadcast");
        localBroadcastManager.registerReceiver(timerReceiver,timerfilter);
    }

    @Override
    protected void onStop() {
        if(timerReceiver != null) {
            localBroadcastManager.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
        super.onStop();
    }

    /**
     * After a one-second pause, finishes every activity in the task if the activity is still
     * reachable. The weak reference keeps a sleeping thread from holding the activity in memory.
     */
    private static class FinishAppThread extends Thread {

        WeakReference<Activity> activityRef;

        FinishAppThread(Activity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // The interrupt check runs only once, before the sleep. An interrupt during the sleep
            // is caught and logged, and the finish still goes ahead.
            if (!Thread.interrupted()) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(activityRef.get() != null) {
                    activityRef.get().finishAffinity();
                }
            }
        }
    }

    /**
     * Runs when the timer fires. It clears keep-screen-on, stops the music service, shows a
     * goodbye toast, starts the delayed-exit thread and then calls finishAffinity directly.
     */
    private static class TimerReceiver extends BroadcastReceiver{

        WeakReference<ProfileActivity> activityRef;
        WeakReference<Context> contextRef;

        TimerReceiver(ProfileActivity activity, Context context) {
            activityRef = new WeakReference<>(activity);
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast's action is compared against a string literal, so a broadcast without
            // an action would throw.
            if(intent.getAction().equals("timerBroadcast")) {
                if(activityRef.get() != null) {
                    Log.e("sesh","main");
                    activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    Intent playingIntent = new Intent(activityRef.get(), MyMusicService.class);
                    activityRef.get().stopService(playingIntent);
                    Toast.makeText(contextRef.get().getApplicationContext(),
                            contextRef.get().getApplicationContext().getString(R.string.goodBye),Toast.LENGTH_SHORT).show();
                    // The thread is stored on the activity, so its exitThread field refers to the
                    // latest delayed exit.
                    activityRef.get().exitThread = new FinishAppThread(activityRef.get());
                    activityRef.get().exitThread.start();
                    if(activityRef.get() != null) {
                        activityRef.get().finishAffinity();
                    }
                }
            }
        }
    }

    /**
     * Records purchases reported as coming from the internet. These flags are only ever set to
     * true here, and this activity only passes them on to PremiumActivity.
     */
    private static class PremiumInternetReceiver extends BroadcastReceiver{
        WeakReference<ProfileActivity> activityRef;
        WeakReference<AdView> adViewRef;

        PremiumInternetReceiver(AdView adView, ProfileActivity activity){
            adViewRef = new WeakReference<>(adView);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("inappBroadcastInternet")) {
                if (intent.getBooleanExtra("premiumapp", false)) {
                    if(activityRef.get() != null) {
                        activityRef.get().internetRemoveAdsPurchased = true;
                    }
                }
                if (intent.getBooleanExtra("full_premiumapp", false)) {
                    if(activityRef.get() != null) {
                        activityRef.get().internetFullAppPurchased = true;
                    }
                }
            }
        }
    }

    /**
     * Handles a report that no cached remove-ads purchase exists: it shows the banner again and
     * clears removeAdsPurchased. The full-app flag is left untouched.
     */
    private static class NotCacheReceiver extends BroadcastReceiver{
        WeakReference<ProfileActivity> activityRef;
        WeakReference<AdView> adViewRef;

        NotCacheReceiver(AdView adView, ProfileActivity activity){
            adViewRef = new WeakReference<>(adView);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("inappBroadcastNotCache")) {
                if (adViewRef.get() != null) {
                    Log.e("baire","mainactivity ");
                    adViewRef.get().setVisibility(View.VISIBLE);
                }
                if(activityRef.get() != null) {
                    activityRef.get().removeAdsPurchased = false;
                }
            }
        }
    }

    /**
     * Handles cached purchase results. Each of the two extras hides the banner and sets its
     * matching flag. Setting fullAppPurchased also lifts the two-profile limit in
     * onOptionsItemSelected.
     */
    private static class CacheReceiver extends BroadcastReceiver{
        WeakReference<ProfileActivity> activityRef;
        WeakReference<AdView> adViewRef;

        CacheReceiver(AdView adView, ProfileActivity activity){
            adViewRef = new WeakReference<>(adView);
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("baire","cached inside main baire aro");
            if (intent.getAction().equals("inappBroadcastCache")) {
                if (intent.getBooleanExtra("premiumapp", false)) {
                    // The banner is reached through a weak reference, so it may already have been
                    // collected; the null check skips the visibility change in that case while the
                    // flag is still updated below.
                    if (adViewRef.get() != null)
                    {
                        adViewRef.get().setVisibility(View.GONE);
                        Log.e("baire","cached inside main");
                    }
                    Log.e("baire","cached inside main baire");
                    if(activityRef.get() != null) {
                        activityRef.get().removeAdsPurchased = true;
                    }
                }
                if (intent.getBooleanExtra("full_premiumapp", false)) {
                    if (adViewRef.get() != null)
                    {
                        adViewRef.get().setVisibility(View.GONE);
                        Log.e("baire","cached full inside main");
                    }
                    if(activityRef.get() != null) {
                        activityRef.get().fullAppPurchased = true;
                    }
                }
            }
        }
    }

}
