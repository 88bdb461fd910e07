/*
 * Shows a list of music items, loaded from resources by MusicLoader, as rows that reflect lock,
 * download and playback state, and turns a tap on a row into one action. The tap either stops the
 * current track, passes a locked item to the click listener, starts a download through the
 * download listener, or starts MyMusicService to play the track. Download progress arrives on the
 * shared MusicDownloadedProgressUpdater.updateProgress LiveData, which observeDownload subscribes
 * to with the activity as lifecycle owner. The busy flag, rewardStore's active download position
 * and the static PlaybackState fields are shared by binding, click handling and that observer.
 * Several casts require the context to be a ProfileActivity.
 */
package com.melrovo.light.TableLamp.profile;

import res.AnimIds;
import res.DimenIds;
import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import media.DownloadProgress;
import media.MusicItem;
import media.MusicLoader;
import media.PlaybackState;

import net.NetworkUtils;

import prefs.SettingsStore;

import storage.FileStore;

import errors.ItemClickException;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.music.MusicDownloadedProgressUpdater;
import com.melrovo.light.TableLamp.music.MyMusicService;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

/**
 * Also implements MusicDownloadedProgressUpdater, whose static updateProgress LiveData is the
 * channel download results come back on.
 */
public class MusicAdapterBottomSheetForProfile extends RecyclerView.Adapter implements MusicDownloadedProgressUpdater {

    /**
     * A null findReward(title) is treated as "not stored yet", which gates downloading; a non-null
     * result lets the row play directly. The store also persists the position being downloaded.
     */
    private final SettingsStore rewardStore;

    /**
     * Raw list of MusicItem; every read casts the element back to MusicItem.
     */
    ArrayList items;
    Context context;
    /**
     * Row last marked as playing, so its colors and icon can be reset when another row starts or
     * playback stops.
     */
    MusicAdapterBottomSheetForProfile.ItemViewHolder playingHolder = null;

    /**
     * Row layout that currently carries the selected background; it is switched back to the normal
     * background when another row starts playing.
     */
    private LinearLayout playingContainer;
    private int playingPosition = -1;

    private FileStore fileStore;
    /**
     * True while a download runs. While it is set, taps on rows with no stored reward only show a
     * toast, while rows that are already stored can still play.
     */
    private boolean busy = false;
    /**
     * Set once a download is started from a tap in this adapter. It selects the slower 1000 ms
     * progress animation and enables the delayed reset after completion.
     */
    private boolean showingProgress = false;

    /**
     * isPremium is kept in unlocked and isPurchased in locked; either one, or a per-position
     * reward, opens positions above 4. Items are loaded right away from the application resources.
     */
    public MusicAdapterBottomSheetForProfile(MusicAdapterBottomSheetForProfile.MusicDownLoadInterfaceForProfile musicDownLoadInterface, Context context, boolean isPremium,boolean isPurchased, MusicAdapterBottomSheetForProfile.MusicItemOnClickListenerInterfaceForProfile listenerInterface) {

        this.context = context;
        this.unlocked = isPremium;

        this.downloadListener = musicDownLoadInterface;
        this.locked = isPurchased;
        Resources res = context.getApplicationContext().getResources();
        MusicLoader loader = new MusicLoader();
        items = loader.loadItems(res);

        this.clickListener = listenerInterface;

        rewardStore = SettingsStore.getInstance(context.getApplicationContext());
        fileStore = FileStore.getInstance(context.getApplicationContext());
    }


    /**
     * Caches the row's views by id so binding does not repeat findViewById.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverIcon;
        public TextView titleText;
        public ImageView spinnerView;
        public ImageView statusIcon;
        public  ImageView playButton;
        public LinearLayout rowLayout;

        CircularProgressBar progressBar;
        View rootView; ;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            playButton = itemView.findViewById(ViewIds.playButton);
            coverIcon  = itemView.findViewById(ViewIds.coverIcon);
            spinnerView = itemView.findViewById(ViewIds.spinnerView);
            statusIcon = itemView.findViewById(ViewIds.statusIcon);
            rowLayout = itemView.findViewById(ViewIds.rowLayout);
            titleText = itemView.findViewById(ViewIds.titleText);

            progressBar = itemView.findViewById(ViewIds.progressBar);
        }
    }

    /**
     * The first row gets a top margin. The last row gets a bottom margin that depends on screen
     * height, but only when the activity is neither premium nor purchased. All other rows keep
     * whatever layout params they already have.
     */
    private void applyItemMargins(ItemViewHolder holder, int position) {
        ViewGroup.MarginLayoutParams params;

        if (position == 0) {
            params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            params.setMargins(0, context.getResources().getDimensionPixelSize(DimenIds.firstItemTopMargin), 0, 0);
            holder.rootView.setLayoutParams(params);

        }
        else {
            if (position == items.size() - 1) {
                Log.e("pm","IN");
                if(((ProfileActivity) context).isPremium == false && ((ProfileActivity) context).isPurchased == false ){

                    params = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    );

                    DisplayMetrics displayMetrics =  context.getApplicationContext().getResources().getDisplayMetrics();
                    // Converts the pixel height to dp, for example 2340 px at density 2.75 gives
                    // about 851 dp, which picks the large margin.
                    float dpHeight = displayMetrics.heightPixels / displayMetrics.density;

                    if (dpHeight >= 720) {

                        Log.e("pm","720");
                        int bottomMargin = context.getResources().getDimensionPixelSize(DimenIds.bottomMarginLarge);

                        params.setMargins(0, 0, 0, bottomMargin);

                    }else if (dpHeight >= 600){
                        Log.e("pm","600");
                        int bottomMargin = context.getResources().getDimensionPixelSize(DimenIds.bottomMarginMedium);

                        params.setMargins(0, 0, 0, bottomMargin);


                    }
                    else if (dpHeight > 400){

                        Log.e("pm","400");
                        context.getResources().getDimensionPixelSize(DimenIds.bottomMarginMedium);

                        params.setMargins(0, 0, 0, 0);


                    }

                    holder.rootView.setLayoutParams(params);

                }
            }
        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Sets up the row's icons and visibility from three inputs: position (0–4 are free), reward
     * and unlock flags, and whether a stored reward exists. It then restores the playing highlight
     * and installs the click handler.
     */
    public void bindItem(ItemViewHolder holder, int position) {

        boolean rewarded = rewardStore.isRewarded(position);
        holder.getLayoutPosition();

        MusicItem item = (MusicItem) items.get(position);

        Log.e("Rewarded ? " , item.getTitle() + " : "  + rewarded);

        holder.coverIcon.setImageResource(item.getCoverResId());
        holder.titleText.setText(item.getTitle());
        holder.playButton.setVisibility(View.VISIBLE);
        Log.e("earned", position + " : " + rewarded);
        // Free positions 0–4 with nothing stored show the progress ring, spinner and status icon
        // instead of the play button, which marks them as needing a download.
        if(position  <= 4 && rewardStore.findReward(item.getTitle()) == null){

            holder.progressBar.setVisibility(View.VISIBLE);
            holder.spinnerView.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);


        }

        // Rebinding the row whose download is in progress reattaches the progress observer, so the
        // ring keeps updating after the row scrolls back into view.
        if(position == rewardStore.getActivePosition()){
            busy = true;
            observeDownload(item,holder, position);
        }

        // Positions above 4 that are opened by a reward, unlocked or locked but not yet stored get
        // the same download indicators as free rows.
        if( position > 4 && ( ( rewarded || unlocked ) || locked) && rewardStore.findReward(item.getTitle()) == null) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.spinnerView.setVisibility(View.VISIBLE);
            holder.statusIcon.setVisibility(View.VISIBLE);
            holder.playButton.setVisibility(View.INVISIBLE);
            Log.e("earnedy", position + " : " + rewarded);
        }



        // Example: position 6 with rewarded, unlocked and locked all false shows the locked icon
        // on its play button.
        if( position > 4 && !rewarded && !unlocked && !locked){
            Log.e("Rewarded inside" , item.getTitle() + " : "  + rewarded);
            holder.playButton.setImageResource(DrawableIds.iconLocked);
        }
        applyItemMargins(holder, position);

        // Restores the selected background and the play, pause or stop icon for the track
        // PlaybackState reports as current, and records this row as the playing one.
        if(PlaybackState.currentPosition == position){

            Drawable normalBgSelected = ContextCompat.getDrawable(context, DrawableIds.itemBackgroundSelected);
            holder.rowLayout.setBackground(normalBgSelected);

            playingContainer = holder.rowLayout;
            playingHolder = holder;
            playingPosition = position;

            updatePlayButton(holder);
        }

        // The branches are checked in order: a busy download guard, then stop current, then
        // locked, then download, then play.
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if( busy && rewardStore.findReward(item.getTitle()) == null){
                    Toast.makeText(context, context.getResources().getString(StringIds.downloadBusy),Toast.LENGTH_LONG).show();
                    return;
                }

                Drawable currentDrawable = holder.playButton.getDrawable();

                Log.e("oporadhi"," position  :  " + position + " nowPla : " + PlaybackState.currentPosition);

                Drawable.ConstantState currentState = currentDrawable.getConstantState();
                context.getResources();
                PlaybackState.userRequested = false;

                // Tapping the current row in any state other than 1 stops it: the colors reset,
                // state 2 and position -1 are written, and the service is stopped. In state 1
                // (paused) the tap falls through to the later branches.
                if (!(PlaybackState.state == 1)  && position == PlaybackState.currentPosition  ){
                    Log.e("oporadhi","should stop");
                    if(playingHolder != null){
                        applyColor(playingHolder,"#FFFFFF");
                    }
                    PlaybackState.state = 2;
                    PlaybackState.currentPosition = -1;

                    holder.playButton.setImageResource(DrawableIds.iconStopped);
                    holder.rowLayout.setBackground(ContextCompat.getDrawable(context, DrawableIds.itemBackgroundNormal));
                    Intent stopIntent = new Intent(context.getApplicationContext(), MyMusicService.class);
                    context.getApplicationContext().stopService(stopIntent);
                }else if (position > 4 && !((ProfileActivity) context).isPremium && !rewarded){
                    Log.e("Rewarded 1? " , item.getTitle() + " : "  + rewarded );
                    try {
                        clickListener.musicItemOnclick(position);
                    } catch (ItemClickException e) {
                        // The checked ItemClickException is thrown on, unchanged, out of onClick
                        // through the generic cast helper below.
                        throw rethrow(e);
                    }
                }
                else if (((position > 4 && (((ProfileActivity) context).isPremium || rewarded))  && rewardStore.findReward(item.getTitle()) == null)
                        || (position <= 4 && rewardStore.findReward(item.getTitle()) == null)){


                    // A connection type of 0 is treated as offline, so no download is started.
                    if(!canDownload()){

                        Toast.makeText(context, context.getResources().getString(StringIds.noConnection),Toast.LENGTH_LONG).show();
                        return;
                    }
                    busy = true;

                    // Persisting the position lets bindItem find this download again and reattach
                    // the observer after the row is recycled.
                    rewardStore.setDownloadingPosition(position);
                    holder.progressBar.setVisibility(View.VISIBLE);

                    downloadListener.downloadMusic(position,item.getTitle());
                    // Starts the ring at 5 over 5000 ms so something is visible before the first
                    // progress value arrives.
                    updateProgressBar(5L,holder.progressBar,5000);

                    showingProgress = true ;

                    Log.e("progress" ,  "updater1");

                    observeDownload(item,holder, position);

                }
                else if(position > 4 || rewardStore.findReward(item.getTitle()) != null) {


                    holder.titleText.setAlpha(1f);
                    // Switches the previously playing row, if it is a different one, back to the
                    // stopped icon and white colors.
                    if ((playingHolder != null) && PlaybackState.currentPosition != position) {

                        playingHolder.playButton.setImageResource(DrawableIds.iconStopped);
                        applyColor(playingHolder,"#FFFFFF");

                        Log.e("kanmo", position + " : " + "vitore " + " ");
                    }

                    Log.e("oporadhi", "should play");
                    holder.playButton.setImageResource(DrawableIds.iconPlaying);
                    applyColor(holder,"#E6D289");
                    playingHolder = holder;

                    // State 0 is what updatePlayButton later shows as playing.
                    PlaybackState.state = 0;
                    PlaybackState.currentPosition = position;





                    Intent musicIntent = new Intent(context.getApplicationContext(), MyMusicService.class);
                    musicIntent.putExtra("music_path", item.getPath());
                    musicIntent.putExtra("music_position", position);
                    musicIntent.putExtra("TmusicName", item.getTitle());


                    Drawable normalBgSelected = ContextCompat.getDrawable(context, DrawableIds.itemBackgroundSelected);

                    if (playingContainer != null) {
                        Drawable normalBg = ContextCompat.getDrawable(context, DrawableIds.itemBackgroundNormal);
                        playingContainer.setBackground(normalBg);
                    }
                    holder.rowLayout.setBackground(normalBgSelected);

                    playingContainer = holder.rowLayout;
                    // From Android O on, a service started while the app may be in the background
                    // must be started as a foreground service.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.getApplicationContext().startForegroundService(musicIntent);
                    } else {
                        context.getApplicationContext().startService(musicIntent);
                    }

                }
            }

            // rethrows the listener's exception unchanged
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ItemViewHolder) holder, position);
    }

    @NonNull
    @Override
    public MusicAdapterBottomSheetForProfile.ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater inflater  = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(LayoutIds.musicItem,parent,false);

        return new MusicAdapterBottomSheetForProfile.ItemViewHolder(view);
    }

    /**
     * Returns the position, so each id is unique and stable only while the list order stays fixed.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so a holder is never reused for a different position.
     * The margins and icons set on a row therefore stay with that row.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Receives taps on rows above 4 that are not opened; it may throw ItemClickException, which
     * onClick throws on.
     */
    interface MusicItemOnClickListenerInterfaceForProfile{
        void musicItemOnclick(int position) throws ItemClickException;
    }
    //interface object
    MusicItemOnClickListenerInterfaceForProfile clickListener;

    /**
     * Asked to fetch a track by position and title. Results are expected on updateProgress
     * carrying the same title and position.
     */
    public interface MusicDownLoadInterfaceForProfile{
        void downloadMusic(int position, String musicName);
    }
    /**
     * Set from isPremium and isPurchased respectively in the constructor.
     */
    boolean unlocked ,locked;
    //interface object
    MusicDownLoadInterfaceForProfile downloadListener;


    /**
     * Maps PlaybackState.state to an icon and a color: 2 gives stopped and white, 1 gives paused
     * and gold, and any other value gives playing and gold.
     */
    void updatePlayButton(ItemViewHolder holder) {
        if (PlaybackState.state == 2) {
            Log.e("service", "inside play clicked");
            holder.playButton.setImageResource(DrawableIds.iconStopped);
            applyColor(holder, "#FFFFFF");
        } else if (PlaybackState.state == 1) {
            Log.e("service", "inside pause clicked");
            holder.playButton.setImageResource(DrawableIds.iconPaused);
            applyColor(holder, "#E6D289");
        } else {
            Log.e("service", "inside last pause clicked" + PlaybackState.currentPosition);
            holder.playButton.setImageResource(DrawableIds.iconPlaying);
            applyColor(holder, "#E6D289");
        }
    }

    private boolean canDownload() {
        int connection = NetworkUtils.getConnectionType(context);
        return (connection != 0);
    }

    /**
     * Only one row observes at a time. All observers the activity owns on the shared LiveData are
     * removed and its value is set to null first, so the new observer's first delivery is that
     * null, which is ignored, rather than an earlier download's result.
     */
    private void observeDownload(MusicItem item,ItemViewHolder holder, int position) {
        Log.e("progress" ,"updater");
        holder.spinnerView.startAnimation(AnimationUtils.loadAnimation(context, AnimIds.spin));

        MutableLiveData updateProgress = MusicDownloadedProgressUpdater.updateProgress;

        updateProgress.removeObservers((AppCompatActivity) context);
        updateProgress.setValue(null);

        updateProgress.observe((AppCompatActivity) context, new Observer () {
            @Override
            public void onChanged(Object value) {
                handleProgress((DownloadProgress) value);
            }

            private void handleProgress(DownloadProgress progress) {
                if (progress == null) {
                    Log.e("progress", "NULL");
                    return;
                }

                // Status -1 for this row's title and position is a failure. It clears busy and the
                // stored position, and resets the ring to 0 within 1 ms.
                if (item.getTitle().equals(progress.title) && progress.status == -1 && progress.position == position ) {

                    Toast.makeText(context.getApplicationContext(), context.getResources().getString(StringIds.downloadFailed), Toast.LENGTH_LONG).show();
                    busy = false;
                    rewardStore.setDownloadingPosition(-1);
                    holder.playButton.setVisibility(View.INVISIBLE);
                    holder.progressBar.setVisibility(View.INVISIBLE);
                    updateProgressBar(0L, holder.progressBar, 1L);

                    holder.spinnerView.setVisibility(View.VISIBLE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                    holder.spinnerView.clearAnimation();
                    return;
                }


                // Status 1 means the download is running and 2 means it is done; events for any
                // other title or position are ignored.
                if (item.getTitle().equals(progress.title) &&
                        (progress.status == 1 || progress.status == 2) && progress.position == position) {

                    if (progress.status == 2) {
                        // Download completed
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                        holder.spinnerView.clearAnimation();
                        holder.spinnerView.setVisibility(View.GONE);
                        holder.statusIcon.setVisibility(View.GONE);

                        busy = false;
                        rewardStore.setDownloadingPosition(-1);

                        Log.e("progress", "percentige : " + progress.percent);

                        // The same reset is repeated after 1200 ms, unless another download has
                        // started by then.
                        if (showingProgress) {
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The reset is skipped if a newer download has already set an
                                    // active position.
                                    if (rewardStore.getActivePosition() != -1) return;
                                    busy = false;
                                    rewardStore.setDownloadingPosition(-1);
                                    handler.removeCallbacks(this);
                                }
                            }, 1200);
                        }

                    } else {
                        // Download in progress
                        busy = true;
                    }

                    Log.e("andharmanik", "" + progress.percent);

                    // A download started by a tap here animates each step over 1000 ms; a resumed
                    // observation uses 200 ms.
                    if (showingProgress) {
                        Log.e("percentige ", " from click : " + progress.percent);
                        updateProgressBar(progress.percent, holder.progressBar, 1000);
                    } else {
                        Log.e("percentige ", " from not click : " + progress.percent);
                        updateProgressBar(progress.percent, holder.progressBar, 200);
                    }
                }
            }
        });
    }

    /**
     * Animates to the given progress over the given duration. The start and end gradient colors
     * are the same green, so the ring draws a solid arc on a transparent track, starting at angle
     * 0 and turning clockwise.
     */
    private void updateProgressBar(Long progress, CircularProgressBar progressBar, long duration) {
        progressBar.setProgressWithAnimation(progress,duration);
        int baseColor = Color.parseColor("#00ffffff");
        progressBar.setProgressBarColor(baseColor);
        int startColor = Color.parseColor("#2CC54E"); // Light green (start of gradient)
        int endColor = Color.parseColor("#2CC54E");

        progressBar.setProgressBarColorStart(startColor);
        progressBar.setProgressBarColorEnd(endColor);
        progressBar.setProgressBarWidth(1.8f);
        progressBar.setStartAngle(0f);
        progressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
    }

    /**
     * mutate() keeps the tint from spreading to other drawables that share this icon's state.
     * SRC_IN keeps the icon's shape and alpha but replaces its color, and the title text gets the
     * same color.
     */
    private void applyColor(ItemViewHolder holder, String color) {
        int myColor = Color.parseColor(color);

        Drawable icon = holder.coverIcon.getDrawable();
        icon.mutate().setColorFilter(
                myColor,
                PorterDuff.Mode.SRC_IN
        );
        holder.coverIcon.setImageDrawable(icon);

        holder.titleText.setTextColor(myColor);
    }
}
