/*
 * Builds the notification for the music service, with play or pause, stop and open-app actions
 * that send intents back to MyMusicService or MusicActivity. Every build reuses one static
 * MediaSessionCompat, creating it on first use, and releaseSession drops it so the next build
 * makes a new one. From API 26 it registers a silent channel and uses MediaStyle with the session
 * token. Below that it fills a custom RemoteViews layout through setButtonActions. The toPlay flag
 * decides whether the first button plays or pauses.
 */
package music;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.melrovo.light.TableLamp.R;
import com.melrovo.light.TableLamp.music.MusicActivity;
import com.melrovo.light.TableLamp.music.MyMusicService;

public class MusicNotification {

    Context context;
    /**
     * Used as the content title from API 26, and written into the custom layout below that.
     */
    String title;
    /** One media session for the notifications, kept while the service lives. */
    private static MediaSessionCompat mediaSessionCompat;

    public MusicNotification(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /**
     * Returns a new Notification on each call. toPlay true adds the play action and false adds
     * pause. Stop is added in both cases.
     */
    public Notification buildNotification(boolean toPlay){
        Notification notification = null;

        // Static, so every instance and every build share one session. It is reactivated on each
        // build, so one built after releaseSession gets a new active session.
        if (mediaSessionCompat == null) mediaSessionCompat = new MediaSessionCompat(context.getApplicationContext(),"Table Lamp");
        mediaSessionCompat.setActive(true);

        // From API 30 an empty metadata object is set on the session before the session backs the
        // notification.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R) {
            mediaSessionCompat.setMetadata(
                    new MediaMetadataCompat.Builder()
                            .build()
            );
        }

        /////play intent
        Intent intentPlay = new Intent(context.getApplicationContext(), MyMusicService.class);
        // Request codes are fixed per action: 10 play, 11 pause, 12 stop, 13 open app.
        // setButtonActions reuses 10 to 12 for the same actions. From API 23 FLAG_IMMUTABLE is
        // added, and from API 31 the platform requires a mutability flag on every PendingIntent.
        intentPlay.setAction("musicPlaybat");
        PendingIntent pendingIntentPlay;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntentPlay = PendingIntent.getService(context.getApplicationContext(), 10, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else pendingIntentPlay = PendingIntent.getService(context.getApplicationContext(), 10, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);

        ////////////pause intent
        Intent intentPause = new Intent(context.getApplicationContext(), MyMusicService.class);
        intentPause.setAction("musicPausebatti");
        PendingIntent pendingIntentPause;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntentPause = PendingIntent.getService(context.getApplicationContext(), 11, intentPause, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else pendingIntentPause = PendingIntent.getService(context.getApplicationContext(), 11, intentPause, PendingIntent.FLAG_UPDATE_CURRENT);

        ////////////stop intent
        Intent intentStop = new Intent(context.getApplicationContext(), MyMusicService.class);
        intentStop.setAction("musicStopba");
        PendingIntent pendingIntentStop;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntentStop = PendingIntent.getService(context.getApplicationContext(), 12, intentStop, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else pendingIntentStop = PendingIntent.getService(context.getApplicationContext(), 12, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);

        ////////////open app
        Intent intentOpenApp = new Intent(context, MusicActivity.class);
        // CLEAR_TOP with SINGLE_TOP brings an existing MusicActivity to the front instead of
        // stacking a new one on top of it.
        intentOpenApp.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntentOpenApp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            pendingIntentOpenApp = PendingIntent.getActivity(context,13,intentOpenApp,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        else pendingIntentOpenApp = PendingIntent.getActivity(context,13,intentOpenApp,PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String CHANNEL_ID = "channel_01";

            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "tableLampChannel", importance);
            channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            // Clearing the sound keeps notifications on this channel silent, even though
            // importance is default.
            channel.setSound(null,null);
            channel.setDescription("this is the channel for Table lamp");

            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // Registering an id that already exists keeps that channel's earlier settings apart
            // from its name and description, so this call can run on every build.
            notificationManager.createNotificationChannel(channel);

            // setShowActionsInCompactView(0, 1) refers to the two actions added next: index 0 is
            // play or pause, and index 1 is stop.
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, CHANNEL_ID)
                    .setContentIntent(pendingIntentOpenApp) //click listener to open app
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setContentTitle(title)
                    .setChannelId(CHANNEL_ID)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setSmallIcon(R.drawable.table_lamp_stack_trace)
                    .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.notification_icon))
                    .setStyle(new androidx.media.app.NotificationCompat.MediaStyle()
                            .setMediaSession(mediaSessionCompat.getSessionToken())
                            .setShowActionsInCompactView(0, 1));

            if (toPlay) {
                notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.menu_play, "play", pendingIntentPlay));
            } else {
                notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.menu_pause, "pause", pendingIntentPause));
            }
            notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.menu_stop, "stop", pendingIntentStop));
            notification = notificationBuilder.build();

        }
        else {
            Log.e("notification","except 1");
            // Below API 26 the title and buttons live in a custom layout, while the builder's
            // title is a fixed string.
            RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.layout_music_notification);
            contentView.setTextViewText(R.id.musicName, title);
            setButtonActions(context, contentView, toPlay);

            // Below API 26 NotificationCompat ignores the channel id.
            final String CHANNEL_ID = "channel_01";

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context,CHANNEL_ID)
                    .setContentIntent(pendingIntentOpenApp)
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                    .setContentTitle("Table Lamp")
                    .setSmallIcon(R.drawable.table_lamp_stack_trace);
            // This branch runs only below API 26, so the builder's custom content view is used
            // only on API 25. Older versions assign the contentView field after building.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                mBuilder.setCustomContentView(contentView);
                notification = mBuilder.build();
            }
            else {
                notification = mBuilder.build();
                notification.contentView = contentView;
            }
        }

        return notification;
    }

    /** Releases the notifications' media session; MyMusicService calls it when it is destroyed. */
    public static void releaseSession() {
        // Nulling the field lets the next buildNotification create a fresh session.
        if (mediaSessionCompat != null) {
            mediaSessionCompat.release();
            mediaSessionCompat = null;
        }
    }

    /**
     * Wires the custom layout's play/pause area and stop button with the same actions and request
     * codes as buildNotification.
     */
    void setButtonActions(Context context, RemoteViews contentView, boolean toPlay){
        /////button actions
        if(toPlay){
            // The whole play/pause area is the click target, not only the icon. Both the icon and
            // the intent follow toPlay.
            contentView.setImageViewResource(R.id.notification_music_play_pause, R.drawable.menu_play);
            Intent intentPlay = new Intent(context, MyMusicService.class);
            intentPlay.setAction("musicPlaybat");
            PendingIntent pendingIntentPlay = PendingIntent.getService(context.getApplicationContext(), 10, intentPlay, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.linear_play_pause_notification, pendingIntentPlay);
        }

        else{
            contentView.setImageViewResource(R.id.notification_music_play_pause, R.drawable.menu_pause);
            Intent intentPause = new Intent(context, MyMusicService.class);
            intentPause.setAction("musicPausebatti");
            PendingIntent pendingIntentPause = PendingIntent.getService(context.getApplicationContext(), 11, intentPause, PendingIntent.FLAG_UPDATE_CURRENT);
            contentView.setOnClickPendingIntent(R.id.linear_play_pause_notification, pendingIntentPause);
        }

        Intent intentStop = new Intent(context, MyMusicService.class);
        intentStop.setAction("musicStopba");
        PendingIntent pendingIntentStop = PendingIntent.getService(context, 12, intentStop, PendingIntent.FLAG_UPDATE_CURRENT);
        contentView.setOnClickPendingIntent(R.id.notification_music_stop, pendingIntentStop);
    }
}
