/*
 * Runs ambient sound playback as a foreground service that is driven by start intents. A start
 * intent with no action picks a sound, either by resource id or by a path stored in PrefsStore
 * under the sound's name. It then requests audio focus and starts a MusicPlayer. Intents with an
 * action pause, resume or stop that player. The focus listener, the action handlers and
 * pausePlayback all share the player, focusState and the static PlaybackState fields, and they
 * report changes to the UI as local broadcasts that reuse the action strings. A partial wake lock
 * taken on the first start keeps the CPU running until a stop, task removal or destroy.
 */
package com.melrovo.light.TableLamp.music;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.melrovo.light.TableLamp.R;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.prefs.PrefsStore;

import music.MusicNotification;
import music.MusicPlayer;
import music.PlaybackState;

public class MyMusicService extends Service {
    /**
     * Created only when onStartCommand runs with startId 1, so it can still be null when a release
     * is attempted; that is why every release call is wrapped in a try.
     */
    PowerManager.WakeLock wakeLock;
    AudioManager audioManager;
    private AudioFocusRequest focusRequest;
    String musicName = "Rain";
    AudioAttributes audioAttributes = null;

    /**
     * Holds either a result from requestAudioFocus or a code set by the listener.
     * AUDIOFOCUS_REQUEST_GRANTED and AUDIOFOCUS_GAIN are both 1, so a granted request also passes
     * the later "== AUDIOFOCUS_GAIN" checks, while a delayed result (2) does not.
     */
    public int focusState = AudioManager.AUDIOFOCUS_REQUEST_FAILED;

    private MusicPlayer player = null;
    /**
     * Starts at 102. onCreate pre-increments it, so the first foreground notification uses 103,
     * the id the stop action cancels. Every start intent without an action posts under the next
     * id, e.g. 104. Pause and play reuse the current value, so they update that same notification.
     */
    int notificationId = 102;

    private final AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            Log.e("focus", "fv : "+focusChange);
            switch (focusChange){
                // Permanent loss gives up focus here, and pausePlayback then marks the pause as
                // user-made. A later AUDIOFOCUS_GAIN therefore does not resume on its own; the
                // play action must request focus again.
                case AudioManager.AUDIOFOCUS_LOSS:
                    focusState = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
                    if (player != null){
                        player.pause();
                    }
                    // 1 = paused
                    PlaybackState.controlState = 1;
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                        try {
                            audioManager.abandonAudioFocusRequest(focusRequest);
                        } catch (Exception e1) {
                            Log.e("audiofocus", "illigalstatexception");
                        }
                    }else{
                        audioManager.abandonAudioFocus(focusListener);
                    }
                    Log.e("focus", "LOSS");
                    pausePlayback();
                    break;
                // Transient loss only pauses and leaves pausedByUser untouched, so the matching
                // AUDIOFOCUS_GAIN resumes playback.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.e("focus", "LOSS_TRANSIENT");
                    if (player != null) {
                        player.pause();
                    }else{
                        Log.e("focus", "LOSS_TRANSIENT Null");
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.e("focus", "granted");
                    // Resumes only when the last pause was not user-made or caused by a permanent
                    // loss; restoreVolume undoes the 0.1 duck volume set below.
                    if (player != null && !PlaybackState.pausedByUser) {
                        player.restoreVolume();
                        player.play();
                    }
                    focusState = AudioManager.AUDIOFOCUS_GAIN;
                    break;
                // Playback is paused as well as lowered; the reduced volume stays until
                // restoreVolume runs when focus returns.
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.e("focus", "CAN_DUCK");
                    if (player != null) {
                        player.setVolume(0.1f);
                        player.pause();
                    }
                    break;
            }
        }
    };

    /**
     * Flags the pause as user-made, tells listeners through a "musicPausebatti" local broadcast,
     * and redraws the foreground notification with buildNotification(true) under the current id.
     * With no player there is nothing to pause, so the service stops itself.
     */
    public void pausePlayback(){
        if (player != null){
            PlaybackState.controlState = 1;
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("musicPausebatti"));
            player.pause();
            PlaybackState.pausedByUser = true;
            MusicNotification musicNotification = new MusicNotification(getApplicationContext(),musicName);
            Notification notification = musicNotification.buildNotification(true);
            startForeground(notificationId, notification);
        }else{
            stopSelf();
        }
    }

    /**
     * Asks for full, non-transient focus. On API 26+ the request object is kept in focusRequest so
     * it can be abandoned later, and because it accepts delayed gain the result may be
     * AUDIOFOCUS_REQUEST_DELAYED. Older releases tie the request to focusListener on the music
     * stream.
     */
    public int requestAudioFocus(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            focusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                    .setAudioAttributes(audioAttributes)
                    .setAcceptsDelayedFocusGain(true)
                    .setOnAudioFocusChangeListener(focusListener)
                    .build();
            return audioManager.requestAudioFocus(focusRequest);
        }else{
            return audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // Attributes are built only on API 26+, the one branch of requestAudioFocus that reads
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
        }

        MusicNotification musicNotification = new MusicNotification(getApplicationContext(), musicName);
        Notification notification = musicNotification.buildNotification(false);
        // Goes foreground at once, before any sound is chosen, showing the default name "Rain"
        // until a start intent replaces musicName.
        startForeground(++notificationId, notification);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        try {
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (player != null) {
            player.release();
            player = null;
            Log.e("oporadhi", "not stop service");
        }
        Log.e("oporadhi", "not stop service out");

        // Focus is abandoned here even when the stop action has already done so.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                audioManager.abandonAudioFocusRequest(focusRequest);
            } else {
                audioManager.abandonAudioFocus(focusListener);
            }
        } catch (Exception e) {
            Log.e("focus", "focuschange exception");
            e.printStackTrace();
        }

        MusicNotification.releaseSession();
        Log.e("Myservice", "destroy");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e("Myservice","start");
        // A start intent has no action and carries the sound choice in its extras; any intent with
        // an action is a control command for the else branch.
        if (intent != null && intent.getAction() == null){
            int musicResId = intent.getIntExtra("music_path",-1);
            int index = intent.getIntExtra("music_position",-1);
            musicName = intent.getStringExtra("TmusicName");
            String storedSoundPath = null;
            // A stored path is looked up only when a position is given without a resource id. For
            // example, music_path -1 with music_position 3 looks up PrefsStore by musicName.
            if (index >=0 && musicResId == -1){
                PrefsStore preferences = PrefsStore.getInstance(this);
                storedSoundPath = preferences.getSoundPath(musicName);
            }

            Log.e("boloyPath", ""+storedSoundPath);
            // the wake lock is taken on the first start of the service
            if (startId == 1){
                PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
                if (wakeLock == null) {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tablelamp:wakelock");
                    wakeLock.acquire();
                }
            }

            // Playback starts for a resource id plus a position, or for a position plus a stored
            // path. With position 3 but no stored path, no player is made, yet the notification
            // below is still posted.
            if (((musicResId != -1) && (index !=-1)) || (index >= 0 && storedSoundPath != null)){
                // Any current sound is released before focus is requested, so only one player
                // exists at a time.
                if (player != null){
                    player.release();
                }
                player = null;
                Log.e("Myservice","should start");
                focusState = requestAudioFocus();
                switch (focusState){
                    case AudioManager.AUDIOFOCUS_REQUEST_GRANTED:
                        Log.e("audiofocus", "Granted");
                        try {
                            if (storedSoundPath != null) {
                                player = new MusicPlayer(getApplicationContext(), storedSoundPath);
                                Log.e("myservice", storedSoundPath);
                            } else {
                                player = new MusicPlayer(getApplicationContext(), musicResId);
                            }
                            player.start();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // As when focus is refused: the user is told, and the service stops.
                            Toast.makeText(this,getResources().getString(R.string.problem_starting_sound),Toast.LENGTH_SHORT).show();
                            stopSelf();
                        }
                        break;
                    // A delayed grant leaves player null, so nothing starts here.
                    case AudioManager.AUDIOFOCUS_REQUEST_DELAYED:
                        Log.e("audiofocus", "delayed");
                        break;
                    case AudioManager.AUDIOFOCUS_REQUEST_FAILED:
                        Toast.makeText(this,getResources().getString(R.string.problem_starting_sound),Toast.LENGTH_SHORT).show();
                        stopSelf();
                        break;
                }
            }

            // Runs for every start intent, whether or not a sound started, and moves the
            // notification to the next id.
            try {
                MusicNotification musicNotification = new MusicNotification(getApplicationContext(), musicName);
                Notification notification = musicNotification.buildNotification(false);
                startForeground(++notificationId, notification);
            } catch (Exception e) {
                Log.e("notification", "Exception");
            }
        }else if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "musicPausebatti":
                    Log.e("service", "pause clicked");
                    pausePlayback();
                    break;
                case "musicPlaybat":
                    Log.e("service", "play clicked");
                    // A gain already held is reused; otherwise focus is requested again, and any
                    // result other than a grant stops the service.
                    if (focusState != AudioManager.AUDIOFOCUS_GAIN) {
                        focusState = requestAudioFocus();
                    }
                    if (focusState == AudioManager.AUDIOFOCUS_GAIN) {
                        // 0 = playing
                        PlaybackState.controlState = 0;
                        if (player != null){
                            player.play();
                        }else{
                            stopSelf();
                        }
                        PlaybackState.pausedByUser = false;
                        Log.e("pause","should show pause icon");
                        MusicNotification musicNotification = new MusicNotification(getApplicationContext(), musicName);
                        Notification notification = musicNotification.buildNotification(false);
                        startForeground(notificationId, notification);
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("musicPlaybat"));
                    } else {
                        stopSelf();
                    }
                    break;
                // A full stop releases the wake lock and resets PlaybackState to stopped with
                // playingPosition -2. It then cancels the id-103 notification from onCreate, frees
                // the player, broadcasts "musicStopba" and gives up focus before calling stopSelf.
                case "musicStopba":
                    try {
                        wakeLock.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PlaybackState.pausedByUser = false;
                    PrefsStore store = PrefsStore.getInstance(getApplicationContext());
                    // 2 = stopped
                    PlaybackState.controlState = 2;
                    PlaybackState.playingPosition = -2;
                    NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
                    manager.cancel(103);
                    if (player != null) {
                        player.release();
                    }
                    player = null;
                    LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("musicStopba"));
                    Log.e("notificationClicked", "inside service stopped");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        if (focusRequest != null){
                            audioManager.abandonAudioFocusRequest(focusRequest);
                        }
                    } else {
                        if (focusRequest != null){
                            audioManager.abandonAudioFocus(focusListener);
                        }
                    }
                    stopSelf();
                    break;
                default:
                    break;
            }
        }else {
            Log.e("Myservice", "inElse");
        }
        // With START_NOT_STICKY the system does not recreate the service after killing it unless
        // start intents are still pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        try {
            wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTaskRemoved(rootIntent);

        Log.e("Myservice", "sesh re monu");
        stopSelf();
    }
}
