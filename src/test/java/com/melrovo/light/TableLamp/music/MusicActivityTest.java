/*
 * A FileBackendServer starts once for the class, and its endpoint reaches the app through the
 * "music.backend.endpoint" system property. Before each test the singletons are reset and the
 * download notice is marked shown. The static PlaybackState fields are put back to -1, 2 and false
 * because they outlive any activity. Tests reach rows through row(), which scrolls and lays out
 * the recycler view. A tap is followed into MyMusicService by building the service from the
 * recorded intent and reading its private player by reflection. Notification actions are replayed
 * by passing their saved intents to onStartCommand.
 */
package com.melrovo.light.TableLamp.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import app.prefs.PrefsStore;
import music.MusicAdapter;
import music.MusicPlayer;
import music.PlaybackState;
import stubs.FileBackendServer;
import testutil.Singletons;

/** The Relax screen, its downloads from the stub backend and MyMusicService, joined as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {
    private static FileBackendServer backend;
    private Application app;
    private PrefsStore prefs;
    private MusicActivity activity;
    private RecyclerView list;

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new FileBackendServer();
        System.setProperty("music.backend.endpoint", backend.getEndpoint());
    }

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PrefsStore.getInstance(app);
        // Without this flag the download information dialog opens with the screen, as
        // theDownloadInfoShowsUntilItIsAnswered shows.
        prefs.setDownloadAlertShown(true);
        // These values match what a stop leaves, as the stop test checks: no playing position
        // (-1), control state 2, and no pause by the user.
        PlaybackState.playingPosition = -1;
        PlaybackState.controlState = 2;
        PlaybackState.pausedByUser = false;
    }

    private void open() {
        activity = Robolectric.buildActivity(MusicActivity.class).setup().get();
        list = activity.findViewById(R.id.my_recycler_view);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MusicAdapter.MusicViewHolder row(int position) {
        list.scrollToPosition(position);
        idle();
        // Exact 480 by 800 measure specs give the list a fixed size, so the rows around the
        // scrolled position are bound and have view holders.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return (MusicAdapter.MusicViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    private void tap(int position) {
        row(position).itemHolder.performClick();
        idle();
    }

    private static int icon(ImageView view) {
        // The resource the drawable was created from lets tests compare icons by resource id
        // rather than by pixels.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** Waits, running the main looper, until the download thread's event has been shown. */
    private void awaitDownload(String name, boolean failure) throws InterruptedException {
        // Up to 500 rounds of 20 ms, about ten seconds. Success needs both the stored path and row
        // 0's visible play button, so a path saved before the row refreshed is not enough.
        for (int i = 0; i < 500; i++) {
            idle();
            if (failure ? activity.getString(R.string.error_downloading_sound).equals(ShadowToast.getTextOfLatestToast())
                    : prefs.getSoundPath(name) != null && row(0).playStopButton.getVisibility() == View.VISIBLE) return;
            Thread.sleep(20);
        }
        throw new AssertionError("no download event for " + name);
    }

    private static void playable(String path) {
        // ShadowMediaPlayer prepares only the data sources it has media info for. Here that is a
        // 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    private MyMusicService startServiceFromTap() {
        // The tap only asks for the service. Robolectric records the intent, and the test creates
        // the service and delivers the command itself with start id 1. Later commands use ids 2
        // and 3.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(MyMusicService.class.getName(), started.getComponent().getClassName());
        ServiceController<MyMusicService> controller = Robolectric.buildService(MyMusicService.class, started).create();
        controller.startCommand(0, 1);
        return controller.get();
    }

    private static MusicPlayer player(MyMusicService service) throws Exception {
        // The player field is private, so it is read by reflection, and the name here must match
        // the service's field.
        Field field = MyMusicService.class.getDeclaredField("player");
        field.setAccessible(true);
        return (MusicPlayer) field.get(service);
    }

    private static boolean playing(MyMusicService service) throws Exception {
        MusicPlayer player = player(service);
        return player != null && player.isPlaying();
    }

    private static Object session(MyMusicService service) {
        // Returns the media session token stored in the latest foreground notification, which the
        // pause check compares before and after.
        return shadowOf(service).getLastForegroundNotification().extras.getParcelable(Notification.EXTRA_MEDIA_SESSION);
    }

    @Test
    public void aFreeRowDownloadsFromTheBackendThenATapPlaysItAndASecondTapStopsIt() throws Exception {
        open();
        String name = app.getString(R.string.night_forest);
        // Before a download the row hides its play button and shows the download arrow.
        assertEquals(View.INVISIBLE, row(0).playStopButton.getVisibility());
        assertEquals(View.VISIBLE, row(0).downloadArrow.getVisibility());

        tap(0);
        awaitDownload(name, false);
        File file = new File(prefs.getSoundPath(name));
        assertTrue(file.length() > 44);
        assertEquals(View.GONE, row(0).downloadArrow.getVisibility());
        // the busy flag drops once the ring's animation has run
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3300));

        // Media info is registered for the downloaded path just before the tap that plays it.
        playable(file.getAbsolutePath());
        tap(0);
        // After the download the first tap plays: row 0 becomes the playing position, its icon
        // turns to stop, and a service start is recorded.
        assertEquals(0, PlaybackState.playingPosition);
        assertEquals(R.drawable.stop, icon(row(0).playStopButton));
        MyMusicService service = startServiceFromTap();
        assertTrue(playing(service));

        tap(0);
        // A second tap on the playing row stops the service instead of pausing it, and resets both
        // the position and the icon.
        assertEquals(MyMusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(-1, PlaybackState.playingPosition);
        assertEquals(R.drawable.play, icon(row(0).playStopButton));
    }

    @Test
    public void aRefusedDownloadShowsTheErrorAndLeavesTheRowReadyToRetry() throws Exception {
        open();
        String name = app.getString(R.string.night_forest);
        // The stub refuses this file id so the download fails. finally clears the refusal even on
        // a timeout, so the retry below and later tests meet a working backend.
        backend.setRefused("625c8df536cb3", true);
        try {
            tap(0);
            awaitDownload(name, true);
        } finally {
            backend.setRefused("625c8df536cb3", false);
        }
        assertEquals(null, prefs.getSoundPath(name));
        // After the failure no row is marked as downloading (-1), no path is stored, and the arrow
        // is back, so a second tap can retry.
        assertEquals(-1, prefs.getDownloadingMusic());
        assertEquals(View.VISIBLE, row(0).downloadArrow.getVisibility());

        tap(0);
        awaitDownload(name, false);
    }

    @Test
    public void aLockedRowOpensThePremiumDialogAndWatchingTheRewardUnlocksTheLockedRows() {
        open();
        // Row 5 starts locked, showing the premium icon in place of play.
        assertEquals(R.drawable.premium_large_ic, icon(row(5).playStopButton));
        tap(5);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View watch = dialog.findViewById(R.id.alertDialogWatchReward);
        assertNotNull(watch);

        // Watching the reward sets the reward token in prefs. The locked row then shows at full
        // opacity with the download arrow and a hidden play button.
        watch.performClick();
        idle();
        assertTrue(prefs.getRewardTokenKey());
        assertEquals(1.0f, row(5).iconView.getAlpha(), 0f);
        assertEquals(View.VISIBLE, row(5).downloadArrow.getVisibility());
        assertEquals(View.INVISIBLE, row(5).playStopButton.getVisibility());
    }

    @Test
    public void theDownloadInfoShowsUntilItIsAnswered() {
        prefs.setDownloadAlertShown(false);
        open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.alertDialogOk).performClick();
        assertTrue(prefs.isDownloadAlertShown());
    }

    @Test
    public void withNoNetworkATapSaysSo() {
        open();
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the screen see no connection, so the tap shows the network
        // toast and marks no download.
        shadowOf(manager).setActiveNetworkInfo(null);
        tap(0);
        assertEquals(app.getString(R.string.please_check_your_network_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(-1, prefs.getDownloadingMusic());
    }

    @Test
    public void theNotificationsPausePlayAndStopActionsChangeStateNotificationAndRows() throws Exception {
        // An empty file saved as the sound path makes row 0 count as downloaded, so the backend is
        // never used in this test.
        File file = new File(app.getFilesDir(), "music_0");
        assertTrue(file.createNewFile());
        prefs.setSoundPath(app.getString(R.string.night_forest), file.getAbsolutePath());
        playable(file.getAbsolutePath());
        open();
        tap(0);
        MyMusicService service = startServiceFromTap();
        assertTrue(playing(service));
        Object session = session(service);

        // Action 0 toggles between pause and play, and its title changes with it. Action 1 is
        // stop.
        fire(service, 0, "pause");
        // Pausing rebuilds the notification but keeps the same media session token.
        assertEquals(session, session(service));
        // In these checks control state is 1 after pause, 0 after play and 2 after stop.
        assertEquals(1, PlaybackState.controlState);
        assertTrue(PlaybackState.pausedByUser);
        assertTrue(!playing(service));
        assertEquals("play", shadowOf(service).getLastForegroundNotification().actions[0].title.toString());
        // A paused row shows the yellow play icon, distinct from the plain play icon of a stopped
        // row.
        assertEquals(R.drawable.play_yellow, icon(row(0).playStopButton));

        fire(service, 0, "play");
        assertEquals(0, PlaybackState.controlState);
        assertTrue(playing(service));
        assertEquals("pause", shadowOf(service).getLastForegroundNotification().actions[0].title.toString());
        assertEquals(R.drawable.stop, icon(row(0).playStopButton));

        fire(service, 1, "stop");
        assertEquals(2, PlaybackState.controlState);
        // Stop ends the service through stopSelf, not through a stop from the activity.
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals(R.drawable.play, icon(row(0).playStopButton));
    }

    /** Sends the service what the notification's action at index sends when it is tapped. */
    private static void fire(MyMusicService service, int index, String title) {
        Notification.Action action = shadowOf(service).getLastForegroundNotification().actions[index];
        assertEquals(title, action.title.toString());
        // getSavedIntent gives the intent wrapped by the action's PendingIntent. Passing it to
        // onStartCommand with start id 2 mirrors the system delivering the tap.
        service.onStartCommand(shadowOf(action.actionIntent).getSavedIntent(), 0, 2);
        idle();
    }

    @Test
    public void aTrackStartedWhileAnotherIsPausedReleasesThePausedPlayer() throws Exception {
        // Rows 0 and 1 both get empty, playable files, so both count as downloaded.
        for (int row = 0; row < 2; row++) {
            File file = new File(app.getFilesDir(), "music_" + row);
            assertTrue(file.createNewFile());
            prefs.setSoundPath(app.getString(row == 0 ? R.string.night_forest : R.string.wave), file.getAbsolutePath());
            playable(file.getAbsolutePath());
        }
        open();
        tap(0);
        MyMusicService service = startServiceFromTap();
        fire(service, 0, "pause");
        // The paused MediaPlayer is captured through two private fields before the second track
        // can replace it.
        Field field = MusicPlayer.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer paused = (MediaPlayer) field.get(player(service));

        tap(1);
        // The second tap's service intent goes to the already running service with start id 3, as
        // a new start would.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 3);
        assertTrue(playing(service));
        // END is the state a released MediaPlayer reaches, so the paused player was released
        // rather than left alive.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
    }

    @Test
    public void aDownloadLeftStoredByAKilledProcessRefusesNoTapInTheNext() {
        // The reward and a downloading mark on row 5 are written first. The singletons are then
        // reset and PrefsStore fetched again, so the screen reads these values back as a new
        // process would.
        prefs.setRewardTokenKey(true);
        prefs.setDownloadingMusic(5);
        Singletons.reset();
        prefs = PrefsStore.getInstance(app);
        open();
        // Laying out row 5 binds it while it still carries the stored download mark, before row 0
        // is tapped.
        row(5);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        tap(0);
        // The network toast shows the tap on row 0 was handled, not refused because row 5 is still
        // marked as downloading.
        assertEquals(app.getString(R.string.please_check_your_network_connection), ShadowToast.getTextOfLatestToast());
    }
}
