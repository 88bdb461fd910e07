/*
 * Shows the sounds from MusicItemFactory in a RecyclerView. Each row shows a download indicator, a
 * premium lock, or a play/stop button. A tap does one of three things: it asks the listener to
 * unlock the row, starts a download, or starts or stops MyMusicService. Playback state is held in
 * the static PlaybackState fields, so every bind reads it again, and playItem rebinds a row after
 * that state changes elsewhere. Download progress arrives through the shared downloadStatus
 * LiveData, which observeDownload ties to one row at a time. The context must be a MusicActivity,
 * because binding and clicks cast it to read the purchase flags.
 */
package music;

import android.annotation.SuppressLint;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.PrefsStore;
import com.melrovo.light.TableLamp.R;
import com.melrovo.light.TableLamp.music.MusicActivity;
import com.melrovo.light.TableLamp.music.MyMusicService;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import errors.PlaybackException;
import app.constants.DownloadCodes;
import util.NetworkUtils;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> implements DownloadProgressHolder{
    /**
     * Filled once in the constructor. Its order fixes each row's position, and the position
     * decides whether a row is free (0 to 4) or paid.
     */
    ArrayList<MusicItem> musicItems;
    Context context;
    boolean premium;
    boolean showBanner;
    /**
     * The holder of the row last started or found playing. A tap on another row resets that row's
     * button and colour through this reference.
     */
    MusicViewHolder playingHolder = null;

    private final PrefsStore preferences;
    private int playingPosition = -1;
    /**
     * The row background that is currently highlighted, kept so the next play can restore it to
     * the normal background.
     */
    private LinearLayout activeItemView;

    private final MusicPlayListener playListener;
    /**
     * One flag for the whole adapter, not one per row. While it is true, every tap only shows the
     * wait toast, so only one download runs at a time.
     */
    private boolean downloading = false;
    /**
     * Set when a tap starts a download. It stretches the progress animation from 200 ms to 3000 ms
     * and delays clearing the download flag.
     */
    private boolean delayProgress = false;

    /**
     * Loads the fixed item list from the application resources and gets the shared preferences
     * store. Paid rows unlock when either premium or the activity's boughtFullApp flag is true.
     */
    public MusicAdapter(Context context, boolean showBanner, boolean premium, MusicPlayListener playListener){
        this.context = context;
        this.showBanner = showBanner;
        Resources resources = context.getApplicationContext().getResources();
        MusicItemFactory musicItemFactory = new MusicItemFactory();
        musicItems = musicItemFactory.loadItems(resources);
        this.premium = premium;
        this.playListener = playListener;
        preferences = PrefsStore.getInstance(context.getApplicationContext());
    }

    /**
     * Only the first and last rows get new params. Row 0 gets a top margin. The last row gets a
     * bottom margin as tall as the banner, sized by screen height in dp. Every other row returns
     * with its params untouched.
     */
    private void applyLayoutParams(MusicViewHolder holder, int position){
        LinearLayout.LayoutParams linearLayoutParams = null;
        if (position == 0) {
            linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            linearLayoutParams.setMargins(0, context.getResources().getDimensionPixelSize(R.dimen.music_item_top_margin),0,0);
        }
        else if (position == musicItems.size() - 1) {
            // With either purchase no banner space is reserved, and the last row keeps its
            // existing params.
            if (((MusicActivity) context).boughtFullApp || ((MusicActivity) context).boughtRemoveAd) return;

            linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
            // Example: 1920 px at density 2.625 gives about 731 dp, which selects the xxhd banner
            // height. 1280 px at density 2 gives 640 dp, which selects the normal height.
            float dpHeight = metrics.heightPixels / metrics.density;

            // At 400 dp or less the new params are still applied, but with no margin.
            if (dpHeight > 720)
                linearLayoutParams.setMargins(0,0,0, context.getResources().getDimensionPixelSize(R.dimen.smart_banner_height_xxhd));
            else if (dpHeight > 400)
                linearLayoutParams.setMargins(0,0,0, context.getResources().getDimensionPixelSize(R.dimen.smart_banner_height));
        }
        else return;

        holder.rootView.setLayoutParams(linearLayoutParams);
    }

    /**
     * Tints the icon and the title with the same colour. mutate() gives this drawable its own
     * state, so the filter does not reach other views that use the same resource. Color.parseColor
     * throws IllegalArgumentException on a malformed string.
     */
    private void applyColor(MusicViewHolder holder, String color) {
        int parsedColor = Color.parseColor(color);
        Drawable mDrawable = holder.iconView.getDrawable();
        mDrawable.mutate().setColorFilter(parsedColor, PorterDuff.Mode.SRC_IN);
        holder.iconView.setImageDrawable(mDrawable);
        holder.titleView.setTextColor(parsedColor);
    }

    private boolean isNetworkAvailable() {
        // Any status other than 0 from NetworkUtils counts as connected.
        return NetworkUtils.getConnectivityStatus(context)!=0;
    }

    /**
     * First it removes every observer registered with the activity as owner, so only the newest
     * call receives events. It then resets the value to null, so the new observer's first delivery
     * is null rather than a leftover event from an earlier download.
     */
    private void observeDownload(MusicItem item, MusicViewHolder holder, int position) {
        Log.e("progress","updater");

        holder.downloadArrow.startAnimation(AnimationUtils.loadAnimation(context,R.anim.download_file));

        downloadStatus.removeObservers((AppCompatActivity)context);
        downloadStatus.setValue(null);
        downloadStatus.observe((AppCompatActivity) context, new Observer<DownloadEvent>() {
            @Override
            public void onChanged(DownloadEvent downloadEvent) {
                if(downloadEvent==null){
                    Log.e("progress","NULL");
                }
                else{
                    // An event must match both the item name and the row position. Status -1 is
                    // handled as a failure: the download indicator is restored and the ring resets
                    // to 0.
                    if(item.getName().equals(downloadEvent.name) && downloadEvent.status==-1 && downloadEvent.position==position){
                        Toast.makeText(context.getApplicationContext(),context.getResources().getString(R.string.error_downloading_sound),Toast.LENGTH_LONG).show();
                        downloading = false;
                        preferences.setDownloadingMusic(-1);
                        holder.playStopButton.setVisibility(View.INVISIBLE);
                        holder.progressBar.setVisibility(View.INVISIBLE);
                        // A 1 ms animation empties the ring almost at once.
                        startProgress(0L,holder.progressBar, 1L);
                        holder.downloadArrow.setVisibility(View.VISIBLE);
                        holder.downloadCircle.setVisibility(View.VISIBLE);
                        holder.downloadArrow.clearAnimation();
                    }
                    else if(item.getName().equals(downloadEvent.name) && downloadEvent.status==1 && downloadEvent.position==position){
                        // At the finished value the row switches to its play button. The flag
                        // handling below still runs for the same event.
                        if(downloadEvent.progress== DownloadCodes.DOWNLOAD_FINISHED){
                            holder.playStopButton.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.downloadArrow.clearAnimation();
                            holder.downloadArrow.setVisibility(View.GONE);
                            holder.downloadCircle.setVisibility(View.GONE);
                            downloading = false;
                            preferences.setDownloadingMusic(-1);
                        }

                        // Progress strictly between 0 and the finished value keeps the flag set,
                        // which matters when a rebind reattached this observer.
                        if(downloadEvent.progress >0L && downloadEvent.progress<DownloadCodes.DOWNLOAD_FINISHED){
                            downloading = true;
                        }
                        else if(downloadEvent.progress>=DownloadCodes.DOWNLOAD_FINISHED){
                            // With delayProgress the flag clears 3200 ms later, after the 3000 ms
                            // ring animation has had time to end. Taps stay blocked until then.
                            if(delayProgress){
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // A download started since then keeps its flag and row.
                                        if (preferences.getDownloadingMusic() != -1) return;
                                        downloading = false;
                                        preferences.setDownloadingMusic(-1);
                                    }
                                },3200);
                            }
                            else {
                                downloading = false;
                                preferences.setDownloadingMusic(-1);
                            }
                        }

                        Log.e("andharmanik",""+downloadEvent.progress);

                        // The animation length follows delayProgress: 3000 ms after a tap-started
                        // download, otherwise 200 ms.
                        if(delayProgress){
                            Log.e("progress","updater3");
                            startProgress(downloadEvent.progress,holder.progressBar, 3000L);
                        }
                        else {
                            startProgress(downloadEvent.progress,holder.progressBar, 200L);
                        }
                    }
                }
            }
        });
    }

    /**
     * Animates the ring to progress over delay milliseconds and sets its style on every call. The
     * track colour has zero alpha, so only the green arc is visible.
     */
    private void startProgress(Long progress, CircularProgressBar progressBar, long delay){
        progressBar.setProgressWithAnimation(progress, delay);
        progressBar.setProgressBarColor(Color.parseColor("#00ffffff"));
        progressBar.setProgressBarColorStart(Color.parseColor("#2CC54E"));
        progressBar.setProgressBarColorEnd(Color.parseColor("#2CC54E"));
        progressBar.setProgressBarWidth(1.8f);    // in DP
        progressBar.setStartAngle(0f);
        progressBar.setProgressDirection(CircularProgressBar.ProgressDirection.TO_RIGHT);
    }


    @Override
    public void onBindViewHolder(MusicViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.getAdapterPosition();

        MusicItem item = musicItems.get(position);
        holder.iconView.setImageResource(item.getImageRes());
        holder.titleView.setText(item.getName());
        // Play shows by default. The branches below hide it for rows that still need a download.
        holder.playStopButton.setVisibility(View.VISIBLE);

        Log.e("earned", position + " : " + premium);

        // Free rows (0 to 4) with no stored sound path show the download indicator in place of
        // play, and a row mid-download gets its observer back, as paid rows do below.
        if (position <= 4 && preferences.getSoundPath(item.getName())==null) {
            if(position == preferences.getDownloadingMusic()){
                downloading = true;
                observeDownload(item, holder, position);
            }
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadArrow.setVisibility(View.VISIBLE);
            holder.downloadCircle.setVisibility(View.VISIBLE);
            holder.playStopButton.setVisibility(View.INVISIBLE);
        }

        // Paid rows unlocked by boughtFullApp or premium, and still without a stored sound path,
        // get the same download indicator and observer recovery as free rows.
        if (position > 4 && (((MusicActivity)context).boughtFullApp || premium) && preferences.getSoundPath(item.getName())==null){
            if(position == preferences.getDownloadingMusic()){
                downloading = true;
                observeDownload(item, holder, position);
            }
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.downloadArrow.setVisibility(View.VISIBLE);
            holder.downloadCircle.setVisibility(View.VISIBLE);
            holder.playStopButton.setVisibility(View.INVISIBLE);
            Log.e("earnedy",position+" : "+premium);
        }

        // Locked paid rows show the premium icon and half opacity instead of playing.
        if(position > 4 && !((MusicActivity)context).boughtFullApp && !premium){
            Log.e("musicvalue",((MusicActivity)context).boughtFullApp+" : "+premium);
            holder.playStopButton.setImageResource(R.drawable.premium_large_ic);
            holder.iconView.setAlpha(0.5f);
            holder.titleView.setAlpha(0.5f);
        }

        applyLayoutParams(holder, position);

        // Because binding reads the static PlaybackState, the playing row is highlighted again
        // after scrolling, and the adapter's references move to its current holder.
        if (PlaybackState.playingPosition == position) {
            holder.itemHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.background_active_music));
            activeItemView = holder.itemHolder;
            playingHolder = holder;
            playingPosition = position;
            updatePlayButton(holder);

        }

        holder.itemHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A download in progress on any row blocks taps on every row.
                if(downloading){
                    Toast.makeText(context,context.getResources().getString(R.string.please_wait_while_previous_music_finished_downloading),Toast.LENGTH_LONG).show();
                    return;
                }

                Log.e("oporadhi"," position  :  "+position+" nowPla : "+PlaybackState.playingPosition);
                Drawable.ConstantState iconState = holder.playStopButton.getDrawable().getConstantState();
                PlaybackState.pausedByUser = false;

                // control state 1 means paused; tapping the playing item otherwise stops it
                if (PlaybackState.controlState != 1 && position == PlaybackState.playingPosition) {

                    Log.e("oporadhi","should stop");

                    if (playingHolder != null) {
                        applyColor(playingHolder, "#FFFFFF");
                    }

                    // Example: row 3 is playing (state 0) and row 3 is tapped, so it stops here.
                    // If row 3 is paused (state 1), the tap falls through to the play branch and
                    // starts it again. State 2 and position -1 make later binds show no row as
                    // playing.
                    PlaybackState.controlState = 2;
                    PlaybackState.playingPosition = -1;

                    holder.playStopButton.setImageResource(R.drawable.play);
                    holder.itemHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.background_music_item));
                    context.getApplicationContext().stopService(new Intent(context.getApplicationContext(), MyMusicService.class));
                }

                else{

                    // Locked rows go to the listener. A PlaybackException is only printed, and the
                    // tap does nothing more.
                    if(position>4 && !((MusicActivity)context).boughtFullApp && !premium) {
                        try {
                            playListener.onPlayRequested(position);
                        } catch (PlaybackException e) {
                            e.printStackTrace();
                        }
                    }
                    else if(((position>4 && (((MusicActivity)context).boughtFullApp || premium) && preferences.getSoundPath(item.getName())==null) || (position<=4 && preferences.getSoundPath(item.getName())==null))){
                        if(!isNetworkAvailable()){
                            Toast.makeText(context,context.getResources().getString(R.string.please_check_your_network_connection),Toast.LENGTH_LONG).show();
                        }
                        else{
                            // The flag and the stored position are set before the fetch starts, so
                            // a rebind during the download reattaches the observer. The ring is
                            // seeded at 5 over 5000 ms before the first event arrives.
                            downloading = true;
                            preferences.setDownloadingMusic(position);
                            holder.progressBar.setVisibility(View.VISIBLE);

                            FetchMusicLinkAndDownload.Companion.getInstance(context).getMusicLinkAndDownload(context,position,item.getName());
                            startProgress(5L,holder.progressBar,5000L);
                            delayProgress = true;
                            Log.e("progress","updater1");
                            observeDownload(item, holder,position);
                        }

                    }
                    else {

                        holder.titleView.setAlpha(1.0f);
                        // The previous row is reset only when it is a different position. Tapping
                        // the paused row itself keeps its holder as is.
                        if (playingHolder != null && PlaybackState.playingPosition != position) {
                            playingHolder.playStopButton.setImageResource(R.drawable.play);
                            applyColor(playingHolder, "#FFFFFF");
                            Log.e("kanmo", position + " : vitore  ");
                        }

                        Log.e("oporadhi","should play");
                        applyColor(holder, "#E6D289");
                        playingHolder = holder;
                        PlaybackState.controlState = 0;
                        PlaybackState.playingPosition = position;
                        holder.playStopButton.setImageResource(R.drawable.stop);

                        // The service gets the item's pathId, the row position and the name as
                        // extras.
                        Intent intent = new Intent(context.getApplicationContext(), MyMusicService.class);
                        intent.putExtra("music_path", item.getPathId());
                        intent.putExtra("music_position", position);
                        intent.putExtra("TmusicName", item.getName());
                        if (activeItemView != null) {
                            activeItemView.setBackground(ContextCompat.getDrawable(context, R.drawable.background_music_item));
                        }
                        holder.itemHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.background_active_music));
                        activeItemView = holder.itemHolder;

                        // From API 26 the foreground variant is used. The platform then expects
                        // the service to call startForeground shortly after it starts.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            context.getApplicationContext().startForegroundService(intent);
                        } else {
                            context.getApplicationContext().startService(intent);
                        }
                    }
                }
            }
        });
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the view itself. Every view type
        // uses the same layout.
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.item_music, parent, false);
        return new MusicViewHolder(view);
    }

    /**
     * Brings the row at position in line with PlaybackState: it is bound again, which restores
     * its highlight and its play or stop button.
     */
    public void playItem(int position) {
        notifyItemChanged(position);
    }

    // control state: 1 = paused, 2 = stopped, otherwise playing
    void updatePlayButton(MusicViewHolder holder){
        if(PlaybackState.controlState == 1){
            Log.e("service","inside pause clicked");
            holder.playStopButton.setImageResource(R.drawable.play_yellow);
            applyColor(holder, "#FFFFFF");
        }
        else if(PlaybackState.controlState == 2){
            Log.e("service","inside play clicked");
            holder.playStopButton.setImageResource(R.drawable.play);
            applyColor(holder, "#FFFFFF");
        }
        else{
            Log.e("service","inside last pause clicked"+PlaybackState.playingPosition);
            holder.playStopButton.setImageResource(R.drawable.stop);
            applyColor(holder, "#E6D289");
        }
    }

    @Override
    public int getItemCount() {
        return musicItems.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, which holds because the list never changes after construction.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives each row its own view type. RecyclerView then reuses a
        // holder only for that same position, so per-row changes such as the half opacity of
        // locked rows never carry over to another row.
        return position;
    }

    /**
     * Looks up the row's views once, when the row is inflated. rootView is the inflated item whose
     * layout params applyLayoutParams replaces.
     */
    public static class MusicViewHolder extends RecyclerView.ViewHolder {
        public ImageView playStopButton;
        public ImageView iconView;
        public ImageView downloadArrow;
        public ImageView downloadCircle;
        public LinearLayout itemHolder;
        public TextView titleView;
        View rootView;

        CircularProgressBar progressBar;

        public MusicViewHolder(View view){
            super(view);
            rootView = view;
            playStopButton = view.findViewById(R.id.musicPlayStopBtn);
            iconView = view.findViewById(R.id.musicIcon);
            downloadArrow = view.findViewById(R.id.downloadArrow);
            downloadCircle = view.findViewById(R.id.download_circle);
            itemHolder = view.findViewById(R.id.musicItemHolder);
            titleView = view.findViewById(R.id.musicTitle);
            progressBar = view.findViewById(R.id.circularProgressBar);
        }
    }
}
