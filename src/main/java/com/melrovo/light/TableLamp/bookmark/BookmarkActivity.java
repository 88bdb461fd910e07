/*
 * Shows the stored bookmarks in a list and lets the user add new ones through a dialog opened from
 * the action bar. onCreate reads from the launching intent whether ads are removed. Only when they
 * are not does it load a banner ad, register two local-broadcast receivers that hide or show the
 * banner, and create the ad manager. Each onResume registers a timer receiver. On "timerBroadcast"
 * it stops the music service, shows a goodbye toast and starts a thread that finishes the task one
 * second later. The receivers reach the activity and views through weak references, and onDestroy
 * unregisters them and destroys the ad view.
 */
package com.melrovo.light.TableLamp.bookmark;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsStore;
import com.melrovo.light.TableLamp.R;
import com.melrovo.light.TableLamp.music.MyMusicService;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.lang.ref.WeakReference;
import java.util.List;

import adapter.BookmarkAdapter;

import model.Bookmark;
import bookmarkdata.BookmarkViewModel;

import ixvonex.IxvoNexManager;

public class BookmarkActivity extends AppCompatActivity {

    private BookmarkViewModel viewModel;
    List<Bookmark> bookmarks;
    private RecyclerView recyclerView;
    BookmarkAdapter adapter;
    int pendingAction = 1; // 1 for add bookmark
    private AlertDialog alertDialog;
    private PrefsStore prefsStore;
    LocalBroadcastManager broadcastManager;
    private BroadcastReceiver timerReceiver;
    /**
     * Assigned by TimerReceiver on the activity it references, not by the activity itself.
     */
    private ExitThread exitThread;

    private BroadcastReceiver cacheReceiver;
    private BroadcastReceiver notCacheReceiver;

    private boolean adsRemoved;
    private AdView adView;

    private IxvoNexManager adsManager;

    /**
     * Replaces the adView found in onCreate with R.id.bookmarkAdView. When ads are not removed it
     * initializes the ads SDK with an empty listener and requests a banner.
     */
    private void setupAdView() {
        adView = findViewById(R.id.bookmarkAdView);
        if (!adsRemoved) {
            // Initialize the Google Mobile Ads SDK.
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {}
            });

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The banner loads while hidden. Only AdShowReceiver makes it visible.
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }

    /**
     * Weak references let a still-registered receiver avoid keeping a finished activity alive. The
     * broadcast is ignored once the activity has been collected.
     */
    private static class TimerReceiver extends BroadcastReceiver {
        WeakReference<BookmarkActivity> activityRef;
        WeakReference<Context> contextRef;
        TimerReceiver(BookmarkActivity bookmarkActivity, Context context){
            activityRef = new WeakReference<>(bookmarkActivity);
            contextRef = new WeakReference<>(context);
        }
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null && intent.getAction().equals("timerBroadcast") && activityRef.get() != null){
                activityRef.get().stopService(new Intent(activityRef.get(), MyMusicService.class));
                // Uses the application context, so the toast stays on screen after the activity
                // finishes.
                Toast.makeText(contextRef.get().getApplicationContext(), contextRef.get().getApplicationContext().getString(R.string.goodBye), Toast.LENGTH_SHORT).show();
                //Closing the app after certain time

                //1 second timer for thread to finish any process if left and close the application.
                activityRef.get().exitThread = new ExitThread(activityRef.get());
                activityRef.get().exitThread.start();
            }
        }
    }

    /**
     * Checks the interrupt flag once before sleeping, so a thread interrupted before it runs does
     * nothing. An interrupt during the one-second sleep only prints the trace, and finishAffinity
     * still runs if the activity is alive. finishAffinity closes this activity and those below it
     * with the same affinity.
     */
    private static class ExitThread extends Thread {
        WeakReference<Activity> activityRef;
        ExitThread(Activity activity){
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if(!Thread.interrupted()){
                try {
                    sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(activityRef.get() != null) activityRef.get().finishAffinity();
            }
        }
    }

    /**
     * On "inappBroadcastCache", hides the banner and sets adsRemoved. Adapters built afterwards in
     * onChanged receive the new flag, while an existing adapter keeps the value it was built with.
     */
    private static class AdHideReceiver extends BroadcastReceiver{
        WeakReference<AdView> adRef;
        WeakReference<BookmarkActivity> activityRef;

        AdHideReceiver(AdView adView, BookmarkActivity ad){
            adRef = new WeakReference<>(adView);
            activityRef = new WeakReference<>(ad);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null && intent.getAction() != null && intent.getAction().equals("inappBroadcastCache") && adRef.get() != null){
                adRef.get().setVisibility(View.GONE);
                activityRef.get().adsRemoved = true;
            }
        }
    }

    /**
     * Reverse of AdHideReceiver: on "inappBroadcastNotCache" it shows the banner and clears
     * adsRemoved.
     */
    private static class AdShowReceiver extends BroadcastReceiver{
        WeakReference<AdView> adRef;
        WeakReference<BookmarkActivity> activityRef;

        AdShowReceiver(AdView adView, BookmarkActivity ad){
            adRef = new WeakReference<>(adView);
            activityRef = new WeakReference<>(ad);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("inappBroadcastNotCache")&& adRef.get() != null){
                Log.e("baire","Bookmark ");
                adRef.get().setVisibility(View.VISIBLE);
                activityRef.get().adsRemoved = false;
            }
        }
    }

    /**
     * Both receivers capture adView at call time, so this must run after setupAdView has assigned
     * it. broadcastManager must already be set. Being local broadcasts, only intents sent within
     * this app's process reach them.
     */
    private void registerCacheReceivers(){
        cacheReceiver = new AdHideReceiver(adView, BookmarkActivity.this);
        notCacheReceiver = new AdShowReceiver(adView, BookmarkActivity.this);

        IntentFilter intentFilterCache = new IntentFilter();
        intentFilterCache.addAction("inappBroadcastCache");

        broadcastManager.registerReceiver(cacheReceiver, intentFilterCache);

        IntentFilter intentFilteNotCache = new IntentFilter();
        intentFilteNotCache.addAction("inappBroadcastNotCache");

        broadcastManager.registerReceiver(notCacheReceiver, intentFilteNotCache);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmark);
        if(getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must be assigned before registerCacheReceivers and onResume use it.
        broadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        prefsStore = PrefsStore.getInstance(getApplicationContext());
        // A launch without this extra defaults to false, so ads are set up.
        adsRemoved = getIntent().getBooleanExtra("innappapurchaseboughtremoveadd",false);
        //Check google ads ask to remove
        adView = findViewById(R.id.moreAdView);
        // The cache receivers and ad manager are created only on this path.
        if(!adsRemoved){
            setupAdView();

            registerCacheReceivers();
            adsManager = new IxvoNexManager(this, true);
        }

        recyclerView = findViewById(R.id.recyclerview_bookmark);

        viewModel = new BookmarkViewModel(getApplication());
        // Observing with this activity as lifecycle owner re-runs onChanged whenever the stored
        // list changes, for example after the dialog's insert.
        viewModel.getAllBookmarks().observe(this, new Observer<List<Bookmark>>() {
            @Override
            public void onChanged(List<Bookmark> allBookmarks) {
                // A non-empty list fades the list in and attaches a fresh layout manager and
                // adapter each time. An empty list only fades to transparent, leaving the previous
                // adapter attached but invisible. Deleting the last bookmark thus gives alpha 0.
                if(allBookmarks.size() > 0){
                    recyclerView.animate().alpha(1);
                    bookmarks = allBookmarks;
                    recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
                    adapter = new BookmarkAdapter(BookmarkActivity.this, bookmarks, viewModel, adsRemoved);
                    recyclerView.setAdapter(adapter);
                }else recyclerView.animate().alpha(0);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_bookmark, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //Unregister receivers
        broadcastManager.unregisterReceiver(timerReceiver);

        broadcastManager.unregisterReceiver(cacheReceiver);
        broadcastManager.unregisterReceiver(notCacheReceiver);

        // The view is detached from its parent before being destroyed.
        if (adView != null && adView.getParent() != null) ((ViewGroup) adView.getParent()).removeView(adView);
        // Destroy the AdView.
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                //Custom Animation
                break;

            case R.id.id_bookmark_add:

                // Marks an add request as pending, the only action handled in this menu.
                pendingAction = 1;
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.customAlertDialog);

                LayoutInflater inflater = LayoutInflater.from(this);
                View view = inflater.inflate(R.layout.add_bookmark_alert_dialog, null);

                // The custom view is set after create and before show. The field is set here so
                // the click handlers can dismiss this dialog.
                alertDialog = builder.create();
                alertDialog.setView(view);
                alertDialog.show();

                final EditText titleInput = view.findViewById(R.id.formBookTitle);
                final EditText numberInput = view.findViewById(R.id.formBookNumber);
                final TextView textCount = view.findViewById(R.id.textCount);

                titleInput.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    // Shows the title length after every edit, for example "Dune" displays "4".
                    @Override
                    public void afterTextChanged(Editable s) {
                        //Getting tChanges to string and display character count
                        String count = String.valueOf(titleInput.getText().toString().length());
                        textCount.setText(count);
                    }
                });

                TextView ok = view.findViewById(R.id.alertDialogOk);
                TextView cancel = view.findViewById(R.id.alertDialogCancel);

                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String bookTitle = titleInput.getText().toString();
                        // An empty title keeps the dialog open and saves nothing.
                        if (bookTitle.length() == 0) {
                            //Defensive form validation
                            Toast.makeText(BookmarkActivity.this, getResources().getString(R.string.please_add_a_book_title), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String bookNumberInput = numberInput.getText().toString();
                        String bookNumber;

                        // A blank number is stored as "0", so title "Dune" with no number becomes
                        // Bookmark("Dune", "0"). Non-empty input is stored as typed.
                        if(bookNumberInput.length() == 0){
                            bookNumber = "0";
                        }else{
                            bookNumber = bookNumberInput;
                        }

                        Bookmark bookmark = new Bookmark(bookTitle, bookNumber);
                        // The insert reaches the observer above, which rebuilds the list. The
                        // counter in PrefsStore is then incremented.
                        viewModel.insert(bookmark);
                        prefsStore.incrementBookmarkCount();
                        Toast.makeText(BookmarkActivity.this, getResources().getString(R.string.bookmark_added_successfully), Toast.LENGTH_SHORT).show();
                        alertDialog.dismiss();
                    }
                });

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                    }
                });

                break;
        }
        // Both handled cases still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unregistering the previous receiver first keeps exactly one timer registration across
        // repeated resumes. The receiver stays registered while paused until the next onResume or
        // onDestroy.
        if (timerReceiver != null) {
            broadcastManager.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }

        //Register broadcast receiver for timer.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("timerBroadcast");
        timerReceiver = new BookmarkActivity.TimerReceiver(this, BookmarkActivity.this);
        broadcastManager.registerReceiver(timerReceiver, intentFilter);
    }
}
