/*
 * Builds the "more" screen of the lamp app, which offers settings reset, rating, feedback,
 * sharing, the tutorial, bookmarks, premium purchase and exiting, and reports back to the screen
 * that opened it through finishWithResult. Purchase flags arrive as intent extras in onCreate and
 * are then updated by three local-broadcast receivers that also hide or show the banner ad. These
 * flags travel onward to PremiumActivity and back to the caller. While the activity is resumed, a
 * TimerReceiver listens for the timer broadcast, stops music playback and starts FinishAppThread,
 * which closes the whole task after a one-second pause. onDestroy releases the billing manager and
 * ad view and unregisters the receivers.
 */
package com.melrovo.light.TableLamp.more;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.melrovo.light.TableLamp.PremiumActivity;
import com.melrovo.light.TableLamp.R;
import com.melrovo.light.TableLamp.bookmark.BookmarkActivity;
import com.melrovo.light.TableLamp.music.MyMusicService;
import com.melrovo.light.TableLamp.service.MyTimerService;
import com.melrovo.light.TableLamp.tutorial.OnScreenBoarding;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

import app.prefs.PrefsStore;
import ixvonex.IxvoNexManager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Three static receiver classes hold this activity only through a WeakReference and write its flag
 * fields directly; that is why some flags are public or package-visible rather than private.
 */
public class MoreActivity extends AppCompatActivity {

    private TextView bookmarkCountText;
    private LinearLayout bookmarkLayout;
    private LinearLayout resetLayout;
    private LinearLayout rateLayout;
    private LinearLayout shareLayout;
    private LinearLayout tutorialLayout;
    private TextView tutorialText;
    private AdView adView;

    TextView removeAdText;
    TextView rateText;
    TextView resetText;
    TextView shareText;
    TextView exitText;
    /**
     * Registered in onResume and unregistered in onPause, so it is non-null only while the
     * activity is resumed.
     */
    private BroadcastReceiver timerReceiver;
    private LinearLayout exitLayout;
    private LinearLayout buyPremiumLayout;
    private LinearLayout removeAdsTopLayout;
    /**
     * Each dialog field is overwritten by a new dialog every time its row is tapped; the OK and
     * Cancel listeners dismiss whatever the field holds at click time.
     */
    private AlertDialog rateDialog;
    private AlertDialog resetDialog;
    private AlertDialog feedbackDialog;
    private BroadcastReceiver cacheReceiver;
    private BroadcastReceiver notCacheReceiver;
    /**
     * Starts from the intent extra in onCreate. CacheReceiver can set it to true and
     * NotCacheReceiver can set it back to false. It is sent back to the caller in finishWithResult
     * and forwarded to BookmarkActivity and PremiumActivity.
     */
    private boolean removeAdsBought = false;
    public boolean fullAppBought = false;
    /**
     * The two Internet flags are only ever set to true, by InternetReceiver; nothing in this class
     * clears them once set.
     */
    public boolean removeAdsInternetBought = false;
    public boolean fullAppInternetBought = false;
    private BroadcastReceiver internetReceiver;

    PrefsStore appPrefs;
    /**
     * Created in onCreate only when neither purchase flag is set, so it may be null; onDestroy
     * checks for null before ending its connection.
     */
    private IxvoNexManager billingClient;
    LocalBroadcastManager broadcastManager;
    /**
     * Kept in a field so the thread started by TimerReceiver stays referenced from the activity
     * while it sleeps.
     */
    private FinishAppThread finishThread;

    /**
     * Looks up the banner again and either hides it at once for buyers or initializes the ads SDK
     * and requests an ad; onCreate only calls this when both flags are false, so the first branch
     * acts as a guard for other callers.
     */
    private void loadAd() {
        adView = (AdView) findViewById(com.melrovo.light.TableLamp.R.id.moreAdView);
        if (removeAdsBought|| fullAppBought) {
            adView.setVisibility(View.GONE);
        } else {

            // The completion callback is empty, so the ad request below is sent straight away
            // without waiting for initialization to finish.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The loaded banner stays hidden; the only code in this class that makes it visible is
            // NotCacheReceiver, after an "inappBroadcastNotCache" broadcast.
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Clears the onboarding-done preference before launching OnScreenBoarding, so the tutorial
     * runs as if for the first time.
     */
    private  void startOnboarding(){
        appPrefs.setOnboardingDone(false);
        Intent intent = new Intent(MoreActivity.this, OnScreenBoarding.class);
        intent.putExtra("keepawake", 1);
        startActivity(intent);
    }
    /**
     * Each receiver captures the current adView reference when it is constructed, so adView must
     * already be assigned, as onCreate does on the line before calling this. The three actions map
     * one-to-one to the three receivers.
     */
    private void registerReceivers(){
        cacheReceiver = new CacheReceiver(adView,this);
        internetReceiver = new InternetReceiver(adView,this);
        notCacheReceiver = new NotCacheReceiver(adView,this);
        IntentFilter iF = new IntentFilter();
        iF.addAction("inappBroadcastCache");
        broadcastManager.registerReceiver(cacheReceiver, iF);
        IntentFilter iNFNC = new IntentFilter();
        iNFNC.addAction("inappBroadcastNotCache");
        broadcastManager.registerReceiver(notCacheReceiver, iNFNC);
        IntentFilter iIF = new IntentFilter();
        iIF.addAction("inappBroadcastInternet");
        broadcastManager.registerReceiver(internetReceiver, iIF);
    }

    /**
     * The premium and remove-ads rows are made visible here unconditionally, whatever the purchase
     * flags say. Every other row gets a click handler that either opens another activity, shows a
     * custom dialog, or ends the activity through finishWithResult.
     */
    private void setupClickListeners() {
        buyPremiumLayout.setVisibility(View.VISIBLE);
        removeAdsTopLayout.setVisibility(View.VISIBLE);
        buyPremiumLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The four flags are read at click time, so PremiumActivity sees any changes the
                // broadcast receivers have made since onCreate.
                Intent intent2 = new Intent(MoreActivity.this, PremiumActivity.class);
                intent2.putExtra("innappapurchaseboughtremoveadd", removeAdsBought);
                intent2.putExtra("innappapurchaseboughtfullapp", fullAppBought);
                intent2.putExtra("innappapurchaseboughtremoveaddInternet", removeAdsInternetBought);
                intent2.putExtra("innappapurchaseboughtfullappInternet", fullAppInternetBought);
                startActivity(intent2);
            }
        });
        tutorialLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fades the row from full to 70% opacity as tap feedback. No duration is set, so
                // the animation uses the default length; the same pattern is used on the other
                // rows.
                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.7F);
                tutorialLayout.startAnimation(buttonClick);
                startOnboarding();
            }
        });
        // A running profile number other than -1 dims the reset row. This is checked once during
        // setup, while the click handler below re-reads the preference on every tap.
        if (appPrefs.getRunningProfileNumber()!= -1){
            resetLayout.setAlpha(0.5f);
        }
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset is refused while a profile runs: the user gets a long toast and no dialog
                // is built.
                if(appPrefs.getRunningProfileNumber()!= -1){
                    Toast.makeText(MoreActivity.this,getResources().getString(R.string.cant_restore_while_profile_running),Toast.LENGTH_LONG).show();
                    return;
                }
                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.7F);
                resetLayout.startAnimation(buttonClick);

                // The reset, rate and feedback dialogs all inflate the same my_alert_dialog layout
                // and fill in its heading, description and yes/no labels from string resources.
                AlertDialog.Builder builderResetDialog = new AlertDialog.Builder(MoreActivity.this,R.style.customAlertDialog);
                final View dialogViewReset = LayoutInflater.from(MoreActivity.this).inflate(R.layout.my_alert_dialog, null);
                TextView alertDialogReset = (TextView)dialogViewReset.findViewById(R.id.alertDialogHeading);
                TextView alertDialogResetDesc = (TextView)dialogViewReset.findViewById(R.id.alertDialogDesc);
                alertDialogReset.setText(getResources().getString(R.string.reset_header));
                alertDialogResetDesc.setText(getResources().getString(R.string.reset_message));
                final TextView alertDialogOK = (TextView)dialogViewReset.findViewById(R.id.alertDialogOk);
                final TextView alertDialogCancel = (TextView)dialogViewReset.findViewById(R.id.alertDialogCancel);
                alertDialogOK.setText(getResources().getString(R.string.yes));
                alertDialogCancel.setText(getResources().getString(R.string.no));
                resetDialog = builderResetDialog.create();
                // Clearing these two window flags and asking for a visible soft input state lets
                // the dialog window take focus and allows an input method to show over it.
                if(resetDialog.getWindow()!=null) {
                    resetDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    resetDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                resetDialog.setView(dialogViewReset);
                resetDialog.show();
                // Listeners are attached after show(); this works because the dialog displays the
                // same inflated view objects these references point to.
                alertDialogOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stores the default colors before closing, so the caller receives result
                        // 787 only after the preferences have been reset.
                        appPrefs.saveDefaultColors();
                        resetDialog.dismiss();
                        finishWithResult(787);
                    }
                });


                alertDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        resetDialog.dismiss();
                    }
                });
            }
        });

        // The bookmark row is bound here rather than in bindViews; this lookup must stay ahead of
        // the setOnClickListener call that follows.
        bookmarkLayout = (LinearLayout) findViewById(R.id.bookmark);

        bookmarkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only removeAdsBought is passed to BookmarkActivity; the full-app and Internet
                // flags are not sent.
                Intent intent = new Intent(MoreActivity.this, BookmarkActivity.class);
                intent.putExtra("innappapurchaseboughtremoveadd",removeAdsBought);
                startActivity(intent);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.7F);
                rateLayout.startAnimation(buttonClick);

                // Confirming opens the store listing, while declining leads to a second feedback
                // dialog.
                AlertDialog.Builder builderRateDialog = new AlertDialog.Builder(MoreActivity.this,R.style.customAlertDialog);
                final View dialogViewRate = LayoutInflater.from(MoreActivity.this).inflate(R.layout.my_alert_dialog, null);
                TextView alertDialogRate = (TextView)dialogViewRate.findViewById(R.id.alertDialogHeading);
                TextView alertDialogRateDesc = (TextView)dialogViewRate.findViewById(R.id.alertDialogDesc);
                alertDialogRate.setText(getResources().getString(R.string.rating_header));
                alertDialogRateDesc.setText(getResources().getString(R.string.rating_message));
                final TextView alertDialogOK = (TextView)dialogViewRate.findViewById(R.id.alertDialogOk);
                final TextView alertDialogCancel = (TextView)dialogViewRate.findViewById(R.id.alertDialogCancel);
                alertDialogOK.setText(getResources().getString(R.string.yes));
                alertDialogCancel.setText(getResources().getString(R.string.no));
                rateDialog = builderRateDialog.create();
                if(rateDialog.getWindow()!=null) {
                    rateDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                    rateDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }
                rateDialog.setView(dialogViewRate);
                rateDialog.show();
                alertDialogOK.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tries the market: scheme first; if startActivity throws, for example
                            // because no installed app handles that scheme, the catch block opens
                            // the web listing instead.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                            startActivity(intent);
                        } catch (Exception e) {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.melrovo.light.TableLamp&hl=en"));
                            startActivity(intent);
                        }
                        rateDialog.dismiss();
                    }
                });

                // Declining to rate dismisses the rating dialog and immediately builds a feedback
                // dialog stored in feedbackDialog.
                alertDialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rateDialog.dismiss();
                        AlertDialog.Builder builderFeedbackDialog = new AlertDialog.Builder(MoreActivity.this,R.style.customAlertDialog);
                        View dialogViewFeedback = LayoutInflater.from(MoreActivity.this).inflate(R.layout.my_alert_dialog, null);
                        TextView alertDialogFeedback = (TextView)dialogViewFeedback.findViewById(R.id.alertDialogDesc);
                        TextView alertDialogHeading = (TextView)dialogViewFeedback.findViewById(R.id.alertDialogHeading);
                        alertDialogHeading.setText(R.string.feedback);
                        alertDialogFeedback.setText(getResources().getString(R.string.feedback_message));
                        TextView alertDialogYes = (TextView)dialogViewFeedback.findViewById(R.id.alertDialogOk);
                        TextView alertDialogNo = (TextView)dialogViewFeedback.findViewById(R.id.alertDialogCancel);
                        alertDialogYes.setText(getResources().getString(R.string.yes));
                        alertDialogNo.setText(getResources().getString(R.string.no));
                        feedbackDialog = builderFeedbackDialog.create();
                        if(feedbackDialog.getWindow()!=null) {
                            feedbackDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
                            feedbackDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        }
                        feedbackDialog.setView(dialogViewFeedback);
                        feedbackDialog.show();

                        alertDialogNo.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                feedbackDialog.dismiss();
                            }
                        });

                        alertDialogYes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // ACTION_SENDTO with a bare mailto: URI limits the handlers to
                                // email apps; recipient, subject and an empty body are filled in
                                // as extras, and a chooser lets the user pick the app.
                                Intent emailIntentFeedback = new Intent(Intent.ACTION_SENDTO);
                                emailIntentFeedback.setData(Uri.parse("mailto:"));
                                emailIntentFeedback.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                                emailIntentFeedback.putExtra(Intent.EXTRA_SUBJECT, "Feedback Table Lamp Relaxing Sounds");
                                emailIntentFeedback.putExtra(Intent.EXTRA_TEXT, "");
                                startActivity(Intent.createChooser(emailIntentFeedback, "Send email..."));
                                feedbackDialog.dismiss();
                            }
                        });
                    }
                });
            }
        });

        // Shares the store link as plain text through a chooser, with a fixed subject line.
        shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.7F);
                shareLayout.startAnimation(buttonClick);
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "This Display Light Table Lamp app is a better " +
                        "alternative of table lamp and flash light.");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.melrovo.light.TableLamp&hl=en");
                startActivity(Intent.createChooser(sendIntent, "Share link!"));
            }
        });

        // Both services are stopped before finishing, so timer and music playback do not outlive
        // the screen; the caller receives result 786.
        exitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlphaAnimation buttonClick = new AlphaAnimation(1F, 0.7F);
                exitLayout.startAnimation(buttonClick);
                stopService(new Intent(getApplicationContext(), MyTimerService.class));
                stopService(new Intent(getApplicationContext(), MyMusicService.class));
                finishWithResult(786);
            }
        });
    }

    /**
     * Every way out of this screen passes through here: reset sends 787, exit sends 786 and back
     * sends 789. The removeAdsBought extra lets the caller pick up any purchase state learned from
     * broadcasts while this screen was open.
     */
    void finishWithResult(int result){
        Intent data = new Intent();
        data.putExtra("activityResult", result);
        data.putExtra("innappapurchaseboughtremoveadd", removeAdsBought);
        // Activity finished ok, return the data
        setResult(RESULT_OK, data); // set result code and bundle data for response
        finish(); // closes the activity, pass data to parent
    }

    /**
     * Must run before setupClickListeners and onOptionsItemSelected, which use these layouts and
     * tutorialText without null checks.
     */
    void bindViews(){

        rateLayout = findViewById(R.id.rate);
        resetLayout = findViewById(R.id.reset);
        shareLayout = findViewById(R.id.share);
        tutorialLayout = (LinearLayout) findViewById(R.id.tutorial);
        tutorialText = (TextView)findViewById(R.id.tutorialText);
        exitLayout = (LinearLayout) findViewById(R.id.exit);
        buyPremiumLayout = (LinearLayout)findViewById(R.id.buy_premium);
        removeAdsTopLayout = (LinearLayout) findViewById(R.id.removeAdsTopLayout);

        bookmarkCountText = findViewById(R.id.bookmarkCount);

        removeAdText = (TextView)findViewById(R.id.removeadText);
        rateText = (TextView)findViewById(R.id.rateText);
        resetText = (TextView)findViewById(R.id.resetText);
        shareText = (TextView)findViewById(R.id.sharText);
        exitText = (TextView)findViewById(R.id.exitText);


    }

    /**
     * Sets result 789 and finishes before letting the superclass handle the back press.
     */
    @Override
    public void onBackPressed() {
        finishWithResult(789);
        super.onBackPressed();
    }


    /**
     * Order matters here: preferences and views come first because onResume and the click handlers
     * use them, and the purchase flags must be read before deciding whether to load ads.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.melrovo.light.TableLamp.R.layout.activity_more);
        if(getSupportActionBar()!=null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        appPrefs = PrefsStore.getInstance(getApplicationContext());

        bindViews();

        // Absent extras default to false, so a launch with no extras is treated as "nothing
        // bought" and ads are loaded.
        removeAdsBought = getIntent().getBooleanExtra("innappapurchaseboughtremoveadd",false);
        fullAppBought = getIntent().getBooleanExtra("innappapurchaseboughtfullapp", false);
        removeAdsInternetBought = getIntent().getBooleanExtra("innappapurchaseboughtremoveaddInternet",false);
        fullAppInternetBought = getIntent().getBooleanExtra("innappapurchaseboughtfullappInternet", false);
        // Uses the application context, so registrations through this manager are tied to the app
        // process rather than to this activity's context.
        broadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        adView = (AdView) findViewById(R.id.moreAdView);
        // Ads, purchase receivers and the IxvoNexManager instance are set up only when neither
        // cached purchase flag is true; otherwise those fields stay null.
        if(!fullAppBought && !removeAdsBought) {
            loadAd();
            registerReceivers();
            billingClient = new IxvoNexManager(this,true);
        }

       Log.e("more",""+removeAdsBought+" what "+fullAppBought);

        setupClickListeners();

    }

    /**
     * Inflates menu_more and then rewraps each item title in a SpannableString so the action bar
     * shows it larger.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_more, menu);
        for(int i=0;i<menu.size();i++){
            MenuItem item = menu.getItem(i);
            SpannableString s = new SpannableString(menu.getItem(i).getTitle().toString());
            // A RelativeSizeSpan of 1.12 enlarges the whole title by 12%; for example, 16sp text
            // is drawn at about 17.9sp.
            s.setSpan(new RelativeSizeSpan(1.12f), 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            item.setTitle(s);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Tears down in this order: billing connection, ad view removal and destroy, then the four
     * local receivers, and finally the superclass.
     */
    @Override
    protected void onDestroy() {
        // An IllegalArgumentException from endConnection is caught and logged so that the rest of
        // the teardown still runs.
        try{
            if(billingClient!=null)
                billingClient.endConnection();
        }catch (IllegalArgumentException e){
            Log.e("billing","IlligalStateException");
        }
        if (adView != null) {
            // The ad view is detached from its parent before adView.destroy is called on it.
            if (adView.getParent() != null)
                ((ViewGroup) adView.getParent()).removeView(adView);
        }
        if (adView != null)
            adView.destroy();
        // timerReceiver is normally null here already, since onPause unregisters it and sets the
        // field to null.
        broadcastManager.unregisterReceiver(timerReceiver);
        broadcastManager.unregisterReceiver(cacheReceiver);
        broadcastManager.unregisterReceiver(notCacheReceiver);
        broadcastManager.unregisterReceiver(internetReceiver);
        super.onDestroy();
    }
    /**
     * Handles "inappBroadcastInternet" by setting the activity's Internet purchase flags. It never
     * touches the ad view even though it keeps a reference to it.
     */
    private static class InternetReceiver extends BroadcastReceiver {
        WeakReference<AdView> adViewRef;
        WeakReference<MoreActivity> activityRef;
        InternetReceiver(AdView adView,MoreActivity activity){
            this.adViewRef = new WeakReference<>(adView);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String action = intent.getAction();
                if(action!=null) {
                    if (action.equals("inappBroadcastInternet")) {
                        // The two extras are checked independently, so one broadcast can set both
                        // flags; a missing extra leaves its flag unchanged.
                        if (intent.getBooleanExtra("premiumapp", false)) {
                            if (activityRef.get() != null) {
                                activityRef.get().removeAdsInternetBought = true;
                            }
                        }
                        if (intent.getBooleanExtra("full_premiumapp", false)) {
                            if (activityRef.get() != null) {
                                activityRef.get().fullAppInternetBought = true;
                            }
                        }
                    }
                }
            }
        }

    }
    /**
     * Handles "inappBroadcastCache": each purchase extra that is true hides the banner and sets
     * the matching cached flag on the activity, if it is still reachable.
     */
    private static class CacheReceiver extends BroadcastReceiver {
        WeakReference<AdView> adViewRef;
        WeakReference<MoreActivity> activityRef;
        CacheReceiver(AdView adView,MoreActivity activity){
            this.adViewRef = new WeakReference<>(adView);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String action = intent.getAction();
                if(action!=null) {
                    if (action.equals("inappBroadcastCache")) {
                        // With premiumapp=true and full_premiumapp=false, the banner becomes GONE
                        // and only removeAdsBought turns true; fullAppBought keeps its value.
                        if (intent.getBooleanExtra("premiumapp", false)) {
                            if (adViewRef.get() != null) {
                                adViewRef.get().setVisibility(View.GONE);
                                Log.e("bought","cached");
                            }
                            if (activityRef.get() != null) {
                                activityRef.get().removeAdsBought = true;
                            }
                        }
                        if (intent.getBooleanExtra("full_premiumapp", false)) {
                            if (adViewRef.get() != null) {
                                adViewRef.get().setVisibility(View.GONE);
                                Log.e("bought","cached");
                            }
                            if (activityRef.get() != null) {
                                activityRef.get().fullAppBought = true;
                            }
                        }
                    }
                }
            }
        }

    }
    /**
     * Reverses CacheReceiver: it shows the banner again and clears both cached purchase flags
     * whenever its action arrives.
     */
    private static class NotCacheReceiver extends BroadcastReceiver {

        WeakReference<AdView> adViewRef;
        WeakReference<MoreActivity> activityRef;
        NotCacheReceiver(AdView adView,MoreActivity activity){
            this.adViewRef = new WeakReference<>(adView);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Unlike the other receivers, this one calls getAction() with no null checks on the
            // intent or its action.
            if(intent.getAction().equals("inappBroadcastNotCache")){
                if (adViewRef.get() != null) {
                    Log.e("baire","mainactivity ");
                    adViewRef.get().setVisibility(View.VISIBLE);
                }
                if (activityRef.get() != null) {
                    activityRef.get().removeAdsBought = false;
                    activityRef.get().fullAppBought = false;
                }
            }
        }

    }
    /**
     * Home behaves like the back key, ending with result 789 plus a fade transition. The two info
     * items each show a WebView dialog loaded from a bundled asset page.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        TextView title;
        AlertDialog.Builder builder;
        WebView dialogView;
        switch (item.getItemId()) {
            // onBackPressed has already called finish, so overridePendingTransition replaces the
            // default exit animation with a fade.
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                return true;
            // The custom title borrows tutorialText's typeface so it matches the screen, which
            // needs bindViews to have run first.
            case R.id.id_privacy_policy:
                // Build an AlertDialog
                title = new TextView(this);
                title.setText(getResources().getString(R.string.privacyPolicy));
                title.setTypeface(tutorialText.getTypeface());
                title.setBackgroundColor(Color.parseColor("#423755"));
                title.setPadding(10, 20, 10, 20);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.WHITE);
                title.setTextSize(20);
                dialogView = (WebView)LayoutInflater.from(this).inflate(R.layout.layout_credits_alert_dialog, null);
                dialogView.loadUrl("file:///android_asset/privacyPolicy.html");
                builder = new AlertDialog.Builder(this,R.style.DialogeTheme).setCustomTitle(title).setView(dialogView).setPositiveButton(android.R.string.ok, null);
                // getButton is called on the dialog returned by show(), because the positive
                // button only exists once the dialog has been created.
                Button button = builder.show().getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextColor(Color.parseColor("#FFe0d18c"));
                button.setPadding(10,10,10,10);
                return true;
            case R.id.id_more_credits:
                title = new TextView(this);
                title.setText(getResources().getString(R.string.acknowledgement));
                title.setTypeface(tutorialText.getTypeface());
                title.setBackgroundColor(Color.parseColor("#423755"));
                title.setPadding(10, 20, 10, 20);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.WHITE);
                title.setTextSize(20);
                dialogView = (WebView)LayoutInflater.from(this).inflate(R.layout.layout_credits_alert_dialog, null);
                dialogView.loadUrl("file:///android_asset/credits.html");
                builder = new AlertDialog.Builder(this,R.style.DialogeTheme).setCustomTitle(title).setView(dialogView).setPositiveButton(android.R.string.ok, null);
                button = builder.show().getButton(AlertDialog.BUTTON_POSITIVE);
                button.setTextColor(Color.parseColor("#FFe0d18c"));
                button.setPadding(10,10,10,10);
                return true;

            // Every other item id is also reported as handled, so menu selection never reaches the
            // superclass.
            default:
                return true;
        }
    }

    /**
     * Registered only between onResume and onPause. When the timer broadcast arrives it stops
     * music, shows a goodbye toast through the application context, and starts a FinishAppThread
     * on the activity.
     */
    private static class TimerReceiver extends BroadcastReceiver {

        WeakReference<MoreActivity> activityRef;
        WeakReference<Context> contextRef;
        TimerReceiver(MoreActivity activity,Context context){
            this.activityRef = new WeakReference<>(activity);
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent!=null){
                String action = intent.getAction();
                if(action!=null) {
                    // Nothing happens if the activity has already been collected; the toast uses
                    // contextRef, which onResume sets to the same activity.
                    if (action.equals("timerBroadcast")) {
                        if(activityRef.get()!=null){
                            activityRef.get().stopService(new Intent(activityRef.get(), MyMusicService.class));
                            Toast.makeText(contextRef.get().getApplicationContext(),contextRef.get().getApplicationContext().getString(R.string.goodBye),Toast.LENGTH_SHORT).show();
                            // Storing the thread in the activity's finishThread field replaces any
                            // earlier reference before the new thread is started.
                            activityRef.get().finishThread = new FinishAppThread(activityRef.get());
                            activityRef.get().finishThread.start();
                        }
                    }
                }
            }
        }
    }

    /**
     * Unregistering here means timer broadcasts sent while the screen is paused are not delivered
     * to it.
     */
    @Override
    protected void onPause() {
        if(timerReceiver!=null) {
            broadcastManager.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
        super.onPause();
        Log.e("more","onpause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("more","onresume");
        // Any receiver left from an earlier resume is handed to broadcastManager.unregisterReceiver
        // first, so at most one TimerReceiver is held at a time.
        if(timerReceiver!=null) {
            broadcastManager.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
        // Registers a new TimerReceiver on every resume, paired with the unregister in onPause.
        IntentFilter timerFilter = new IntentFilter();
        timerFilter.addAction("timerBroadcast");
        timerReceiver = new TimerReceiver(this,this);
        broadcastManager.registerReceiver(timerReceiver, timerFilter);
        // The bookmark count is shown as two digits: 3 becomes "03", 0 becomes "00", and any count
        // of 10 or more is also mapped to "00".
        String bookmark = "";
        if(appPrefs.getBookmarkCount()<10)
            bookmark = 0+""+appPrefs.getBookmarkCount();
        else
            bookmark="00";
        // "00" hides the badge, so it is invisible both with no bookmarks and with ten or more;
        // INVISIBLE keeps its layout space.
        if(bookmark.equals("00")) {
            bookmarkCountText.setVisibility(View.INVISIBLE);
        }else {
            bookmarkCountText.setVisibility(View.VISIBLE);
            bookmarkCountText.setText(bookmark);
        }
    }

    /**
     * Waits about one second and then calls finishAffinity, closing this activity and the ones
     * below it in the same task.
     */
    private static class FinishAppThread extends Thread{

        WeakReference<Activity> activityRef;
        FinishAppThread(Activity activity){
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // If the thread is interrupted during the sleep, the exception is only printed and
            // finishAffinity still runs right away.
            if(!interrupted()){
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The activity is held weakly, so if it has already been collected the thread ends
                // without finishing anything.
                if(activityRef.get()!=null){
                    activityRef.get().finishAffinity();
                }
            }
        }
    }

    /**
     * Only logs; the timer receiver has already been removed in onPause.
     */
    @Override
    protected void onStop() {
        super.onStop();
        Log.e("more","onstop");
    }
}
