/*
 * Shows a Material bottom sheet listing music tracks so one can be chosen, then hands the chosen
 * index and its path to a listener and stops the music service. newInstance stores listeners and
 * flags in static fields, onAttach registers three local broadcast receivers, and onViewCreated
 * expands the sheet, builds the adapter and wires the Select and Cancel buttons. The shared
 * PlaybackState.currentIndex links the pieces: the receivers refresh that row on play and pause,
 * and Select reads it to pick the track. Tapping a row comes back through musicItemOnclick, which
 * offers a rewarded ad; once the reward is earned the item is marked unlocked in SettingsStore and
 * the list is rebuilt.
 */
package com.melrovo.light.TableLamp.profile;

import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import musicdata.MusicItem;
import musicdata.MusicLoader;
import musicdata.PlaybackState;

import settings.SettingsStore;

import utils.NetworkUtils;
import utils.TabletDetector;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.music.MyMusicService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;

/**
 * The adapter reports row taps back through musicItemOnclick, because this class is passed to it
 * as the click callback.
 */
public class SelectMusicBottomDialogFragment extends BottomSheetDialogFragment implements MusicAdapterBottomSheetForProfile.MusicItemOnClickListenerInterfaceForProfile {
    /**
     * Set in onAttach and used for resources, toasts and dialogs. showRewardedAd casts it to
     * Activity, so the host has to be an Activity for the ad path to work.
     */
    private Context context;
    private SettingsStore settingsStore;
    /**
     * Assigned in onCreateDialog, which the framework runs before the view is created, so
     * onViewCreated can search it for the sheet view.
     */
    private BottomSheetDialog dialog;
    private RecyclerView recyclerView;
    ConstraintLayout constraintLayout = null;
    TextView titleView = null;
    ImageView imageView = null;
    /**
     * Static and reassigned on every attach, so all instances share whichever manager was fetched
     * last.
     */
    private static LocalBroadcastManager broadcastManager;
    private final int selectedIndex = -1;
    private ItemClickListener itemClickListener;
    /**
     * Set only by newInstance and passed into every adapter this class builds.
     */
    static boolean isOfflineMode = false, isPremiumUser = false;

    /**
     * The listeners and flags are kept in static fields rather than fragment arguments, so every
     * instance reads whatever the latest call stored. The listeners are dropped when the sheet
     * detaches, so a sheet that the system recreates has none and closes.
     */
    public static SelectMusicBottomDialogFragment newInstance(MusicAdapterBottomSheetForProfile.MusicDownLoadInterfaceForProfile musicDownloadListener, ItemClickListenerForProfile profileMusicSelected, boolean isOffLine, boolean isPremium) {
        downloadListener = musicDownloadListener;
        isOfflineMode = isOffLine;
        isPremiumUser = isPremium;
        profileClickListener = profileMusicSelected;
        return new SelectMusicBottomDialogFragment();
    }

    static ItemClickListenerForProfile profileClickListener;
    static MusicAdapterBottomSheetForProfile.MusicDownLoadInterfaceForProfile downloadListener;

    BroadcastReceiver playbackReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("musicPlaybat")) {
                Log.e("notificationClicked", "play");
                // Only the playing row is refreshed. The negative check skips notifyItemChanged
                // when no valid position is stored.
                if (PlaybackState.currentIndex >= 0) adapter.notifyItemChanged(PlaybackState.currentIndex);
                // notifyItemChanged only schedules a rebind, so the status written here is already
                // in place when the row is redrawn.
                PlaybackState.status = 0;
            }
        }
    };
    BroadcastReceiver pauseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("musicPausebatti")) {
                if (PlaybackState.currentIndex >= 0) {
                    adapter.notifyItemChanged(PlaybackState.currentIndex);
                }
                PlaybackState.status = 1;
                Log.e("notificationClicked", "pause");
            }
        }
    };
    BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("musicStopba")) {
                // The index is only logged.
                Integer index = PlaybackState.currentIndex;
                // Setting the same adapter again makes RecyclerView drop and rebind every visible
                // row, so all rows redraw after a stop, not just one.
                recyclerView.setAdapter(adapter);
                // Keeps up to eight off-screen rows bound so they don't rebind as they scroll back
                // into view.
                recyclerView.setItemViewCacheSize(8);
                Log.e("notificationClicked", "stopped : " + index);
            }
        }
    };
    private MusicAdapterBottomSheetForProfile adapter;
    static Boolean rewardEarned = false;

    /**
     * Receivers are registered on the application-wide LocalBroadcastManager. The action strings
     * must match the ones the music service sends exactly. onDetach unregisters the same three, so
     * the two sets must stay in step.
     */
    private void registerReceivers() {
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        IntentFilter playIntent = new IntentFilter("musicPlaybat");
        broadcastManager.registerReceiver(playbackReceiver, playIntent);
        IntentFilter pauseIntent = new IntentFilter("musicPausebatti");
        broadcastManager.registerReceiver(pauseReceiver, pauseIntent);
        IntentFilter stopIntent = new IntentFilter("musicStopba");
        broadcastManager.registerReceiver(stopReceiver, stopIntent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the dialog attaches the view itself.
        View view = inflater.inflate(LayoutIds.select_music_layout, container, false);
        return view;
    }

    /**
     * Filled asynchronously by loadRewardedAd and cleared when the ad is dismissed or fails to
     * load. showRewardedAd does nothing while it is null.
     */
    RewardedAd rewardedAd; // Reward Ad

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Returning early also skips wiring the Select button, whose handler would call this
        // listener.
        if (profileClickListener == null) {
            dismiss();
            return;
        }
        // The parent must be the sheet container that carries a BottomSheetBehavior;
        // BottomSheetBehavior.from throws otherwise.
        BottomSheetBehavior<?> bottomSheetBehavior = BottomSheetBehavior.from((View) v.getParent());

        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Uses the full physical display height, so the expanded sheet is at least as tall as the
        // screen.
        dialog.findViewById(ViewIds.bottomSheet).setMinimumHeight(Resources.getSystem().getDisplayMetrics().heightPixels);

        Button selectButton = v.findViewById(ViewIds.selectButton);
        Button cancelButton = v.findViewById(ViewIds.cancelButton);
        recyclerView = (RecyclerView) v.findViewById(ViewIds.musicList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context.getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        Resources resources = context.getApplicationContext().getResources();
        MusicLoader loader = new MusicLoader();
        // These items are used only by the Select handler. The index taken from PlaybackState is
        // looked up in this list, so it has to line up with the rows the adapter shows.
        ArrayList<MusicItem> musicItems = loader.loadMusic(resources);

        adapter = new MusicAdapterBottomSheetForProfile(downloadListener, context, isOfflineMode, isPremiumUser,this);
        recyclerView.setAdapter(adapter);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With ten items, index 3 sends 3 and item 3's path; an index of -1 or 10 shows
                // the toast and leaves the sheet open.
                if (PlaybackState.currentIndex >= 0 && PlaybackState.currentIndex < musicItems.size()) {
                    profileClickListener.setTheSelectedMusic(PlaybackState.currentIndex, musicItems.get(PlaybackState.currentIndex).getPath());
                    // The index and path are passed on before reset, so the listener still
                    // receives them. Then the service is stopped and the sheet closes.
                    PlaybackState.reset();
                    context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), MyMusicService.class));
                    dismiss();
                } else
                    Toast.makeText(context, "Select a music first", Toast.LENGTH_SHORT).show();
            }
        });

    }

    @Override
    public void onAttach(Context context) {
        // Receivers are registered before the host check below, and a host that is not an
        // ItemClickListener makes attach throw a RuntimeException.
        settingsStore = SettingsStore.get(context);
        this.context = context;
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        registerReceivers();
        super.onAttach(context);

        if (context instanceof ItemClickListener) {
            itemClickListener = (ItemClickListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement ItemClickListener");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        TabletDetector tabletDetector = new TabletDetector();
        boolean isTablet = tabletDetector.isTablet(context);
        boolean isLargeTablet = tabletDetector.isLargeTablet(context);
        // A device that is both tablet and large tablet takes the isTablet padding, since that
        // branch is tested first.
        if (isTablet || isLargeTablet) {
            BottomSheetDialog dialog = (BottomSheetDialog) getDialog();
            if (dialog != null) {
                // This is the Material container that wraps the sheet content, so its width and
                // padding set the sheet's visible frame.
                FrameLayout bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    // Made transparent so the side padding shows what is behind the sheet rather
                    // than a background colour.
                    bottomSheet.setBackgroundResource(android.R.color.transparent);

                    // Stretch the sheet across the screen and pad its sides
                    ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                    bottomSheet.setLayoutParams(layoutParams);

                    // Adjust padding for tablet
                    if (isTablet) {
                        // Raw pixels, not dp. On a 1200-pixel-wide screen the content is 1200 −
                        // 360 = 840 pixels wide; with the 380 padding below it would be 440.
                        bottomSheet.setPadding(180, 0, 180, 0);
                        Log.e("Tablet", "7");
                    } else {
                        bottomSheet.setPadding(380, 0, 380, 0);
                        Log.e("Tablet", "7");
                    }
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Stored so onViewCreated can find views inside the dialog window.
        dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        return dialog;
    }

    /**
     * This undoes the registrations made in onAttach and drops the listeners newInstance stored.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        broadcastManager.unregisterReceiver(stopReceiver);
        broadcastManager.unregisterReceiver(pauseReceiver);
        broadcastManager.unregisterReceiver(playbackReceiver);
        itemClickListener = null;
        profileClickListener = null;
        downloadListener = null;
    }

    @Override
    public void musicItemOnclick(int position) {
        // Each tap routed here opens the reward dialog for that position, which also starts an ad
        // load.
        showRewardDialog(position);
    }

    public void loadRewardedAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        // The load runs asynchronously. The ad unit id comes from string resources, and the result
        // arrives in one of the two callbacks below.
        RewardedAd.load(context, context.getResources().getString(StringIds.RewardedAdUnitId), adRequest, new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd ad) {
                rewardedAd = ad;
                // The callback is attached at load time so that dismissing the ad clears the field
                // and the next dialog has to load a fresh ad.
                rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        rewardedAd = null;
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadError) {
                rewardedAd = null;
            }
        });
    }

    private void showRewardedAd(int position) {
        if (rewardedAd != null) {
            // Throws ClassCastException if the context is not an Activity.
            Activity activityContext = (Activity) context;
            rewardedAd.show(activityContext, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Toast.makeText(activityContext, "Reward earned", Toast.LENGTH_SHORT).show();
                    // The unlock is stored by position, so the position has to match the same row
                    // in any later adapter.
                    settingsStore.setItemUnlocked(position, true);
                    // A new adapter is built so that every row is bound again and reads the
                    // unlocked state.
                    adapter = new MusicAdapterBottomSheetForProfile(downloadListener, context,isOfflineMode,isPremiumUser,SelectMusicBottomDialogFragment.this);
                    recyclerView.setAdapter(adapter);
                    // A new adapter starts at the top, so this scrolls back to the row that was
                    // unlocked.
                    recyclerView.scrollToPosition(position);
                }
            });
        }
    }

    public boolean showRewardDialog(int position) { // For reward ad dialogue
        // Loading starts as the dialog opens so the ad may be ready by the time Watch is tapped.
        // Each opening issues a new request, and its result replaces whatever rewardedAd holds.
        loadRewardedAd();
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, StyleIds.dialogTheme);

        View dialogView = LayoutInflater.from(context).inflate(LayoutIds.reward_dialog_layout, null, false);

        TextView titleText = dialogView.findViewById(ViewIds.titleText);
        TextView messageText = dialogView.findViewById(ViewIds.messageText);
        TextView watchAdButton = dialogView.findViewById(ViewIds.watchAdButton);
        TextView closeButton = dialogView.findViewById(ViewIds.closeButton);

        titleText.setText(context.getResources().getString(StringIds.rewardTitle));
        messageText.setText(context.getResources().getString(StringIds.rewardMessage));
        watchAdButton.setText(StringIds.watchAdLabel);

        builder.setView(dialogView);
        androidx.appcompat.app.AlertDialog alertDialog = builder.create();
        watchAdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int connectionTypes = NetworkUtils.getConnectionType(context);
                if (connectionTypes == 0) { // Check Network Connectivity
                    Toast.makeText(context, context.getResources().getString(StringIds.noNetworkMessage), Toast.LENGTH_LONG).show();
                    return;
                }
                // If the load has not finished or has failed, the user is told so and the dialog
                // stays open for another try.
                if (rewardedAd == null) {
                    Toast.makeText(context, context.getResources().getString(StringIds.adNotReadyMessage), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Show the rewarded ad
                showRewardedAd(position);
                // The dialog closes only after the ad is requested. When either check above fails,
                // it stays open.
                alertDialog.dismiss();
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
        // Returns true in every case.
        return true;
    }

    /**
     * The host context must implement this, as onAttach enforces.
     */
    public interface ItemClickListener {
        void setTheSelectedMusic(int position); // Define the method to pass data
    }

    /**
     * Receives the index and path chosen with Select; newInstance stores this listener.
     */
    public interface ItemClickListenerForProfile {
        void setTheSelectedMusic(int position, String path); // Define the method to pass data
    }
}
