/*
 * Screen that offers two in-app purchases, the full app and a "premiumapp" product, and shows
 * their state. Purchase flags come first from four launch-intent extras, then from three local
 * broadcast receivers that hide views, relabel buttons and set the activity's flags. The billing
 * manager is created only when the full app is not already purchased, and the two buttons start
 * purchase flows through it. A separate timer receiver, kept registered from onResume to onStop,
 * stops the music service, shows a goodbye toast and closes the app's task stack after one second.
 * onDestroy ends the billing connection and unregisters the receivers held in the fields.
 */
package com.melrovo.light.TableLamp;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrovo.light.TableLamp.music.MyMusicService;

import java.lang.ref.WeakReference;

import databinding.PremiumBinding;
import ixvonex.IxvoNexManager;

public class PremiumActivity extends AppCompatActivity {

    PremiumBinding binding;

    /**
     * Non-null only while registered; onResume registers a new instance, and onStop or onDestroy
     * unregisters it and sets it back to null.
     */
    private TimerReceiver timerReceiver;

    /**
     * Set by TimerReceiver so the started thread stays referenced by the activity.
     */
    private FinishAppThread finishThread;

    /**
     * Set from the launch intent and then by the cache and owner receivers; it selects which views
     * onCreate shows.
     */
    private boolean removeAddPurchased = false;
    public boolean fullAppPurchased = false;
    /**
     * These two flags come from the launch intent and the internet receiver, and they relabel the
     * purchase buttons as restore actions.
     */
    public boolean removeAddInternetPurchased = false;
    public boolean fullAppInternetPurchased = false;

    /**
     * Stays null when the full app is already purchased at launch.
     */
    IxvoNexManager billing;

    /**
     * Every receiver here is registered on this manager, so only broadcasts sent in-process
     * through the same manager reach them.
     */
    LocalBroadcastManager broadcastHelper;
    private BroadcastReceiver cacheReceiver;
    private BroadcastReceiver internetReceiver;
    private BroadcastReceiver ownerReceiver;

    /**
     * On "inappBroadcastInternet", a true "premiumapp" extra relabels the premium button once,
     * while the flag is still false; a true "full_premiumapp" extra hides the remove-ad view and
     * relabels the full-app button.
     */
    private static class InternetReceiver extends BroadcastReceiver{

        /**
         * Weak references let the activity and its views be collected while the receiver is still
         * registered; either get() may return null.
         */
        WeakReference<PremiumBinding> bindingRef;
        WeakReference<PremiumActivity> activityRef;

        InternetReceiver(PremiumBinding binding, PremiumActivity activity){
            this.bindingRef = new WeakReference<>(binding);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String action = intent.getAction();
                if(action!=null && action.equals("inappBroadcastInternet")){
                    if(intent.getBooleanExtra("premiumapp", false)){
                        if(bindingRef.get()!=null && !activityRef.get().removeAddInternetPurchased) bindingRef.get().premiumAppButton.setText(context.getResources().getString(R.string.restore_purchase));
                        Log.e("baire", "premium activity add internet");
                        if(activityRef.get()!=null) activityRef.get().removeAddInternetPurchased = true;
                    }
                    if(intent.getBooleanExtra("full_premiumapp", false)) {
                        if(bindingRef.get()!=null && !activityRef.get().fullAppInternetPurchased) {
                            bindingRef.get().removeAddView.setVisibility(View.GONE);
                            bindingRef.get().fullAppButton.setText(context.getResources().getString(R.string.restore_purchase));
                        }
                        Log.e("baire", "premium activity full internet");
                        if(activityRef.get()!=null) activityRef.get().fullAppInternetPurchased = true;
                    }
                }
            }
        }
    }

    /**
     * On "inappBroadcastCache", each true extra hides the matching views and sets the matching
     * flag without checking the earlier state, so repeated broadcasts leave the same result.
     */
    private static class CacheReceiver extends BroadcastReceiver{

        WeakReference<PremiumBinding> bindingRef;
        WeakReference<PremiumActivity> activityRef;

        CacheReceiver(PremiumBinding binding, PremiumActivity activity){
            this.bindingRef = new WeakReference<>(binding);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String action = intent.getAction();
                if(action!=null && action.equals("inappBroadcastCache")){
                    if(intent.getBooleanExtra("premiumapp", false)) {
                        if(bindingRef.get()!=null) {
                            bindingRef.get().removeAddView.setVisibility(View.GONE);
                            Log.e("baire", "cached premium activity add");
                        }
                        if(activityRef.get()!=null) activityRef.get().removeAddPurchased = true;
                    }
                    if(intent.getBooleanExtra("full_premiumapp", false)){
                        if(bindingRef.get()!=null) {
                            bindingRef.get().removeAddView.setVisibility(View.GONE);
                            // The full-app purchase swaps both offer views for the purchased view.
                            bindingRef.get().fullAppView.setVisibility(View.GONE);
                            bindingRef.get().fullAppPurchasedView.setVisibility(View.VISIBLE);
                            Log.e("baire", "cached premium activity add");
                        }
                        if(activityRef.get()!=null) activityRef.get().fullAppPurchased = true;
                    }
                }
            }
        }
    }

    /**
     * On "inappBroadcastOwner", the view and flag updates match CacheReceiver, except for the hide
     * guard below.
     */
    private static class OwnerReceiver extends BroadcastReceiver{

        WeakReference<PremiumBinding> bindingRef;
        WeakReference<PremiumActivity> activityRef;

        OwnerReceiver(PremiumBinding binding, PremiumActivity activity){
            this.bindingRef = new WeakReference<>(binding);
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent!=null){
                String action = intent.getAction();
                if(action!=null && action.equals("inappBroadcastOwner")){
                    if(intent.getBooleanExtra("premiumapp", false)){
                        // The hide is skipped once removeAddInternetPurchased is true, while this
                        // branch sets removeAddPurchased.
                        if(bindingRef.get()!=null && !activityRef.get().removeAddInternetPurchased) bindingRef.get().removeAddView.setVisibility(View.GONE);
                        Log.e("baire", "premium activity add internet");
                        if(activityRef.get()!=null) activityRef.get().removeAddPurchased = true;
                    }
                    if(intent.getBooleanExtra("full_premiumapp", false)) {
                        if(bindingRef.get()!=null) {
                            bindingRef.get().removeAddView.setVisibility(View.GONE);
                            bindingRef.get().fullAppView.setVisibility(View.GONE);
                            bindingRef.get().fullAppPurchasedView.setVisibility(View.VISIBLE);
                        }
                        Log.e("baire", "premium activity full internet");
                        if(activityRef.get()!=null) activityRef.get().fullAppPurchased = true;
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getSupportActionBar can return null, for example under a theme without an action bar;
        // the up arrow is handled in onOptionsItemSelected.
        if(getSupportActionBar()!=null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        binding = PremiumBinding.inflate(getLayoutInflater());
        View view = binding.getRoot();
        setContentView(view);

        // Each extra defaults to false when it is absent from the launch intent.
        removeAddPurchased = getIntent().getBooleanExtra("innappapurchaseboughtremoveadd", false);
        fullAppPurchased = getIntent().getBooleanExtra("innappapurchaseboughtfullapp", false);
        removeAddInternetPurchased = getIntent().getBooleanExtra("innappapurchaseboughtremoveaddInternet", false);
        fullAppInternetPurchased = getIntent().getBooleanExtra("innappapurchaseboughtfullappInternet", false);

        broadcastHelper = LocalBroadcastManager.getInstance(this.getApplicationContext());

        Log.e("more", removeAddPurchased + " " + "premium" + " " + fullAppPurchased);
        // Example: fullAppPurchased true hides both offers and shows the purchased view, and
        // billing stays null. With only removeAddPurchased true, the next branch runs instead.
        if(fullAppPurchased){
            binding.fullAppView.setVisibility(View.GONE);
            binding.removeAddView.setVisibility(View.GONE);
            binding.fullAppPurchasedView.setVisibility(View.VISIBLE);
        }
        if(!fullAppPurchased && removeAddPurchased) {
            // INVISIBLE keeps the view's layout space, unlike GONE.
            binding.removeAddView.setVisibility(View.INVISIBLE);
            billing = new IxvoNexManager(this, true);
            registerReceivers();
        }
        if(!fullAppPurchased && !removeAddPurchased) {
            billing = new IxvoNexManager(this, true);
            registerReceivers();
        }
        registerReceivers();

        // Full-app takes precedence: when both internet flags are true, only the full-app button
        // is relabelled and the remove-ad view is hidden.
        if(fullAppInternetPurchased) {
            binding.fullAppButton.setText(getResources().getString(R.string.restore_purchase));
            binding.removeAddView.setVisibility(View.GONE);
        }
        else if(removeAddInternetPurchased){
            binding.premiumAppButton.setText(getResources().getString(R.string.restore_purchase));
        }

        // Clicks are routed to methods that call launchPurchaseFlow on billing.
        binding.fullAppButton.setOnClickListener(view1 -> buyFullApp(view1));
        binding.premiumAppButton.setOnClickListener(view1 -> buyPremiumApp(view1));

    }

    private void buyFullApp(View view){
        // The product id strings match the extra keys that the receivers read.
        billing.launchPurchaseFlow(0, "full_premiumapp");
    }
    private void buyPremiumApp(View view){
        billing.launchPurchaseFlow(1, "premiumapp");
    }

    /**
     * Each call creates three new receivers and overwrites the fields; each receiver is registered
     * for its single action only.
     */
    private void registerReceivers(){
        cacheReceiver = new PremiumActivity.CacheReceiver(binding, this);
        internetReceiver = new PremiumActivity.InternetReceiver(binding, this);
        ownerReceiver = new PremiumActivity.OwnerReceiver(binding, this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("inappBroadcastCache");
        broadcastHelper.registerReceiver(cacheReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("inappBroadcastInternet");
        broadcastHelper.registerReceiver(internetReceiver, intentFilter2);
        IntentFilter intentFilter3 = new IntentFilter();
        intentFilter3.addAction("inappBroadcastOwner");
        broadcastHelper.registerReceiver(ownerReceiver, intentFilter3);
    }

    @Override
    protected void onDestroy() {
        // An IllegalArgumentException from endConnection is caught so the receivers are still
        // unregistered and super.onDestroy still runs.
        try {
            // billing is null when it was never created, so endConnection is skipped.
            if(billing!=null) billing.endConnection();
        }
        catch (IllegalArgumentException e){
            Log.e("billing", "IlligalStateException");
        }

        // Covers destruction without a preceding onStop that already cleared the receiver.
        if(timerReceiver!=null){
            broadcastHelper.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }

        // Unregisters the instances currently held in the three fields.
        broadcastHelper.unregisterReceiver(cacheReceiver);
        broadcastHelper.unregisterReceiver(internetReceiver);
        broadcastHelper.unregisterReceiver(ownerReceiver);

        super.onDestroy();
    }

    /**
     * Waits one second, then calls finishAffinity on the activity if it still exists.
     */
    private static class FinishAppThread extends Thread{
        WeakReference<Activity> activityRef;

        FinishAppThread(Activity activity){
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            // interrupted() also clears the flag. An interrupt during the sleep is only printed,
            // and the finish still follows.
            if(!interrupted()){
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if(activityRef.get()!=null) activityRef.get().finishAffinity();
            }
        }
    }

    private static class TimerReceiver extends BroadcastReceiver{

        WeakReference<PremiumActivity> activityRef;
        WeakReference<Context> contextRef;

        TimerReceiver(PremiumActivity activity, Context context){
            this.activityRef = new WeakReference<>(activity);
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to "timerBroadcast" intents.
            if(intent!=null && intent.getAction()!=null && intent.getAction().equals("timerBroadcast")){
                final Intent musicIntent;
                // Without a live activity the method returns early, so no toast appears and no
                // thread starts.
                if(activityRef.get()!=null) {
                    musicIntent = new Intent(activityRef.get(), MyMusicService.class);
                    activityRef.get().stopService(musicIntent);
                }
                else return;
                // Uses the application context, so the toast does not depend on the activity
                // window.
                Toast.makeText(contextRef.get().getApplicationContext(), contextRef.get().getApplicationContext().getString(R.string.goodBye), Toast.LENGTH_SHORT).show();
                // The thread is kept in the activity field before it starts.
                activityRef.get().finishThread = new PremiumActivity.FinishAppThread(activityRef.get());
                activityRef.get().finishThread.start();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes back with a fade, and the item is still passed to super afterwards.
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {

        // Any previous timer receiver is unregistered first, so at most one is registered at a
        // time.
        if(timerReceiver!=null) {
            broadcastHelper.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("timerBroadcast");
        timerReceiver = new TimerReceiver(this, this);
        broadcastHelper.registerReceiver(timerReceiver, intentFilter);
        super.onResume();
    }

    @Override
    protected void onStop() {

        // Timer broadcasts are handled only between onResume and onStop, while the screen is
        // visible.
        if(timerReceiver!=null) {
            broadcastHelper.unregisterReceiver(timerReceiver);
            timerReceiver = null;
        }

        super.onStop();
    }
}
