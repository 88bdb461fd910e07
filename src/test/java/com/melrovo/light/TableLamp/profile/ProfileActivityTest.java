/*
 * Drives ProfileActivity under Robolectric against a real ProfileRepository, PrefsStore and the
 * PlaybackState static. It checks profile creation, the two-profile limit without the full app,
 * starting and stopping a profile by tapping its row, the row menu's set-default, icon, rename and
 * delete actions, and how rows rebind. Each test seeds profiles through save, which waits on the
 * LiveData that setUp observes. It then calls open, which waits until the list or the empty
 * message shows. Room works off the main thread, so every check of stored data or rows goes
 * through waitFor, which idles the main looper until a condition holds.
 */
package com.melrovo.light.TableLamp.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.R;
import com.melrovo.light.TableLamp.music.MyMusicService;
import com.melrovo.light.TableLamp.service.MyTimerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.PrefsStore;
import data.ProfileRepository;
import icons.ProfileIcons;
import model.Profile;
import music.MusicItemFactory;
import music.PlaybackState;
import profile.adapter.ProfileAdapter;
import testutil.Singletons;

/** The Profile tab as the app opens it from the main screen, over Room and the prefs. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {
    private Application app;
    private PrefsStore prefs;
    private ProfileRepository repository;
    private ProfileActivity activity;
    /**
     * Latest profile list from the repository's LiveData, null until the first delivery;
     * iconDialogsStartFromTheIconTheyShow compares it by reference to detect a new delivery.
     */
    private List<Profile> stored;

    @Before
    public void setUp() throws Exception {
        // Clears the shared singletons so prefs, the broadcaster and the database are bound to
        // this test's application rather than one left by an earlier test.
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PrefsStore.getInstance(app);
        repository = new ProfileRepository(app);
        // Observed forever, with no lifecycle owner, so stored tracks the table before any
        // activity exists; save and the waits read it.
        repository.getProfiles().observeForever(l -> stored = l);
        // playingPosition is a static that the first test sets to 3, so it is put back to -1 here
        // to keep that value out of later tests.
        PlaybackState.playingPosition = -1;
    }

    /** Runs the main looper while Room works on its own threads, until the condition holds. */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls for up to 10 seconds, sleeping 10 ms between rounds so Room's threads can
        // progress; each round first idles the main looper so LiveData and adapter updates posted
        // there are delivered.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
        }
        // Reached only when the deadline passes with the condition still false.
        fail("timed out");
    }

    private void open(boolean fullApp, int rows) throws InterruptedException {
        // Timer extras of 1 hour 30 minutes, matching the "1:30" that save gives each profile; the
        // last extra sets whether the full app is bought.
        Intent intent = new Intent(app, ProfileActivity.class).putExtra("TIMER_HOUR", 1).putExtra("TIMER_MINUTE", 30)
                .putExtra("innappapurchaseboughtfullapp", fullApp);
        activity = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        // With an adapter, waits until it holds rows items and the last one has a laid-out holder
        // so row() can reach it; with no adapter only rows of 0 can pass, once the empty-profile
        // message is visible.
        waitFor(() -> list().getAdapter() != null ? list().getAdapter().getItemCount() == rows && row(rows - 1) != null
                : rows == 0 && activity.findViewById(R.id.emptyProfileMessageHolder).getVisibility() == View.VISIBLE);
    }

    private void save(String name, int music) throws InterruptedException {
        // A negative music index stores "--"; otherwise the name of that entry in the loaded music
        // list, e.g. 2 gives the third item's name.
        String musicName = music < 0 ? "--" : new MusicItemFactory().loadItems(app.getResources()).get(music).getName();
        // stored may still be null before the first delivery, which counts as 0 rows.
        int before = stored == null ? 0 : stored.size();
        // Every seeded profile has color 0xFF00FF00, brightness 40 and timer "1:30", which the
        // row-click test checks after starting one.
        repository.addProfile(new Profile(name, 0, 1, 40, "1:30", musicName, 0xFF00FF00, 3));
        // Waits for exactly one more row, so the insert has landed before the next save or open.
        waitFor(() -> stored != null && stored.size() == before + 1);
    }

    private RecyclerView list() {
        return activity.findViewById(R.id.recyclerview_profile);
    }

    private View row(int position) {
        // Null when the position has no bound holder, e.g. before layout or after removal; callers
        // wait for or check that.
        RecyclerView.ViewHolder holder = list().findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private String title() {
        // Null when the first row isn't bound, so waitFor conditions can call this without a null
        // check.
        return row(0) == null ? null : ((TextView) row(0).findViewById(R.id.profile_title)).getText().toString();
    }

    private static Dialog dialog() {
        // The most recently shown dialog; the helpers below act on it, so the dialog they mean
        // must be the newest one.
        return ShadowDialog.getLatestDialog();
    }

    private static void click(int id) {
        dialog().findViewById(id).performClick();
        // Idles so work the click posts, such as a toast or a dismissal, runs before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickIcon(int recyclerId, int icon) {
        RecyclerView grid = dialog().findViewById(recyclerId);
        // Taps the image inside the holder at the icon's position; that holder must already be
        // laid out in the dialog's grid.
        grid.findViewHolderForAdapterPosition(icon).itemView.findViewById(R.id.profile_title_selector_imageview).performClick();
    }

    /** Opens a row's menu and taps an item in its popup list, as a finger would. */
    private void chooseFromMenu(int position, int item) {
        row(position).findViewById(R.id.pupup_option_btn).performClick();
        // Idles so the popup's window is attached before the window list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is the newest window, so the last entry of the window list is searched for its
        // ListView.
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        ListView menu = findList(windows.get(windows.size() - 1));
        // Items used in these tests: 0 set default, 1 change icon, 2 rename, 3 delete.
        menu.performItemClick(menu.getChildAt(item), item, menu.getItemIdAtPosition(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search returning the first ListView in the tree, or null if there is none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private String text(int id) {
        return app.getString(id);
    }

    @Test
    public void newProfileTakesTheCurrentPageAndRefusesAnEmptyName() throws Exception {
        // The create dialog must show page 9 as preset 2 and save the color stored in slot 2, as
        // the asserts below check.
        prefs.setCurrentItem(9);
        prefs.setColorSlot(2, 0xFF112233);
        // 0.756 must show as 75% and save as 75, so the fraction is cut off rather than rounded to
        // 76.
        prefs.setCurrentBrightness(0.756f);
        // A playing position of 3 must be saved as the name of music item 3.
        PlaybackState.playingPosition = 3;
        open(false, 0);

        shadowOf(activity).clickMenuItem(R.id.id_bookmark_add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("75%", ((TextView) dialog().findViewById(R.id.profile_create_brightness)).getText().toString());
        assertEquals(text(R.string.preset) + " 2", ((TextView) dialog().findViewById(R.id.profile_create_color)).getText().toString());
        // Creating with an empty name only toasts and leaves the dialog open.
        click(R.id.profile_create);
        assertEquals(text(R.string.insert_profile_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());

        // Icon 5 picked here becomes the saved icon index.
        pickIcon(R.id.profile_icon_selector_recyelerview, 5);
        ((EditText) dialog().findViewById(R.id.profile_name)).setText("Reading");
        click(R.id.profile_create);
        waitFor(() -> stored.size() == 1 && "Reading".equals(title()));
        assertFalse(dialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.emptyProfileMessageHolder).getVisibility());
        Profile saved = stored.get(0);
        assertEquals(0xFF112233, saved.getColor());
        assertEquals(2, saved.getPreset());
        assertEquals(75, saved.getBrightness());
        // The timer comes from the 1 hour 30 minute extras passed by open.
        assertEquals("1:30", saved.getTimer());
        assertEquals(new MusicItemFactory().loadItems(app.getResources()).get(3).getName(), saved.getMusic());
        assertEquals(5, saved.getIconIndex());
    }

    @Test
    public void aThirdProfileNeedsTheFullApp() throws Exception {
        save("One", -1);
        save("Two", -1);
        open(false, 2);

        // With two profiles stored and no full app, adding a third opens the premium dialog
        // instead of the create dialog.
        shadowOf(activity).clickMenuItem(R.id.id_bookmark_add);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text(R.string.premium_feature), ((TextView) dialog().findViewById(R.id.alertDialogHeading)).getText().toString());
        assertEquals(text(R.string.to_create_more_profile), ((TextView) dialog().findViewById(R.id.alertDialogDesc)).getText().toString());
    }

    @Test
    public void tappingARowStartsTheProfileAndTappingAgainStopsIt() throws Exception {
        // Music index 2 and page 5 let the asserts below trace where the row's settings go.
        save("Night", 2);
        prefs.setCurrentItem(5);
        open(false, 1);
        ShadowApplication shadowApp = shadowOf(app);
        // Drops services started while the activity opened, so the next two started are the ones
        // the tap sends.
        shadowApp.clearStartedServices();

        // Starting writes the profile's color into slot 5 of the current page, its brightness 40
        // as 0.40, and records row 0 as running.
        row(0).performClick();
        assertEquals(0xFF00FF00, prefs.getColor(5));
        assertEquals(0.40f, prefs.getCurrentBrightness(), 0.001f);
        assertEquals(0, prefs.getRunningProfileNumber());
        Intent timer = shadowApp.getNextStartedService();
        assertEquals(MyTimerService.class.getName(), timer.getComponent().getClassName());
        // The "1:30" timer in milliseconds: (1 × 60 + 30) × 60 000 = 5 400 000.
        assertEquals(5_400_000L, timer.getLongExtra("timerBroadcast", 0));
        Intent music = shadowApp.getNextStartedService();
        assertEquals(MyMusicService.class.getName(), music.getComponent().getClassName());
        // The stored name of music item 2 is sent back to the music service as position 2.
        assertEquals(2, music.getIntExtra("music_position", -1));
        assertEquals(text(R.string.profile) + " \"Night\" " + text(R.string.has_started), ShadowToast.getTextOfLatestToast());

        // Drains earlier stopped-service records so the two reads below see only the stops this
        // tap causes.
        while (shadowApp.getNextStoppedService() != null) { }
        row(0).performClick();
        // A second tap on the running row stops it: -1 means none runs, the timer and music
        // services stop in that order, and nothing new starts.
        assertEquals(-1, prefs.getRunningProfileNumber());
        assertEquals(MyTimerService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals(MyMusicService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void menuEditsAreRefusedWhileTheProfileRunsAndWorkOtherwise() throws Exception {
        save("Night", -1);
        open(false, 1);
        // Starts the profile so the menu actions can be tried while it runs.
        row(0).performClick();
        // Icon, rename and delete are each refused with a toast; set default, item 0, isn't tried
        // here.
        for (int item = 1; item <= 3; item++) {
            chooseFromMenu(0, item);
            assertEquals(text(R.string.stop_profile_first), ShadowToast.getTextOfLatestToast());
        }
        // The refused delete left the profile stored.
        assertEquals(1, stored.size());
        // A second tap stops the profile, so the edits below are allowed.
        row(0).performClick();

        chooseFromMenu(0, 2);
        EditText name = dialog().findViewById(R.id.profile_rename_edittext);
        assertEquals("Night", name.getText().toString());
        // An empty name is refused with a toast and the dialog stays for the next try.
        name.setText("");
        click(R.id.profile_rename_btn);
        assertEquals(text(R.string.please_type_a_name), ShadowToast.getTextOfLatestToast());
        name.setText("Evening");
        click(R.id.profile_rename_btn);
        // Waits until both the database and the row show the new name.
        waitFor(() -> "Evening".equals(stored.get(0).getName()) && "Evening".equals(title()));

        chooseFromMenu(0, 1);
        pickIcon(R.id.profile_icon_changer_recyelerview, 6);
        click(R.id.profile_icon_change);
        // Resource id that icon index 6 maps to, compared with the id the row's drawable was
        // created from.
        int icon6 = new ProfileIcons().getIconMap().get(6);
        waitFor(() -> stored.get(0).getIconIndex() == 6 && row(0) != null
                && shadowOf(((ImageView) row(0).findViewById(R.id.profile_icon)).getDrawable()).getCreatedFromResId() == icon6);

        chooseFromMenu(0, 3);
        // Deleting the only row brings the empty message back.
        waitFor(() -> stored.isEmpty() && activity.findViewById(R.id.emptyProfileMessageHolder).getVisibility() == View.VISIBLE);
    }

    @Test
    public void setDefaultNeedsTheFullApp() throws Exception {
        save("Night", -1);
        open(false, 1);
        // Without the full app, set default opens the premium dialog and leaves the default at -1.
        chooseFromMenu(0, 0);
        assertEquals(text(R.string.to_set_default_profile_puchase_premium), ((TextView) dialog().findViewById(R.id.alertDialogDesc)).getText().toString());
        assertEquals(-1, prefs.getProfileDefault());

        // A second activity with the full app bought; set default now marks row 0, and choosing it
        // again clears it, toggling the badge between visible and invisible.
        open(true, 1);
        chooseFromMenu(0, 0);
        assertEquals(0, prefs.getProfileDefault());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.profile_is_default_icon).getVisibility());
        chooseFromMenu(0, 0);
        assertEquals(-1, prefs.getProfileDefault());
        assertEquals(View.INVISIBLE, row(0).findViewById(R.id.profile_is_default_icon).getVisibility());
    }

    @Test
    public void aReusedRowShowsItsOwnBadgeCheckAndLook() throws Exception {
        save("One", -1);
        save("Two", -1);
        // Row 1 runs and, after the menu choice, row 0 is default, so the two rows differ in badge
        // and check.
        prefs.setRunningProfileNumber(1);
        open(true, 2);
        chooseFromMenu(0, 0);
        ProfileAdapter adapter = (ProfileAdapter) list().getAdapter();
        View first = row(0), second = row(1);
        // a scroll may bind any holder to any row
        adapter.bindViewHolder((ProfileAdapter.ProfileHolder) list().getChildViewHolder(first), 1);
        adapter.bindViewHolder((ProfileAdapter.ProfileHolder) list().getChildViewHolder(second), 0);
        assertEquals(View.INVISIBLE, first.findViewById(R.id.profile_is_default_icon).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.profile_is_default_icon).getVisibility());
        assertEquals("unchecked", second.findViewById(R.id.profile_checked_unchecked_ic).getTag());
        assertEquals(ContextCompat.getColor(app, R.color.white), ((TextView) second.findViewById(R.id.profile_title)).getCurrentTextColor());
    }

    @Test
    public void iconDialogsStartFromTheIconTheyShow() throws Exception {
        save("One", -1);
        open(false, 1);
        // The icon dialog opened from the row is confirmed below without a pick.
        chooseFromMenu(0, 1);
        // Kept by reference, so a new list from the repository shows the update was written.
        List<Profile> before = stored;
        click(R.id.profile_icon_change);
        waitFor(() -> stored != before);
        // Confirming with no pick must write back the icon the dialog started on, which is 1 for a
        // profile made by save.
        assertEquals(1, stored.get(0).getIconIndex());

        shadowOf(activity).clickMenuItem(R.id.id_bookmark_add);
        shadowOf(Looper.getMainLooper()).idle();
        // Icon 5 is picked and the dialog cancelled; the next create dialog must not start from
        // it.
        pickIcon(R.id.profile_icon_selector_recyelerview, 5);
        click(R.id.profile_cancel);
        shadowOf(activity).clickMenuItem(R.id.id_bookmark_add);
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) dialog().findViewById(R.id.profile_name)).setText("Two");
        click(R.id.profile_create);
        waitFor(() -> stored.size() == 2);
        // The second profile, created without a pick, gets icon 0.
        assertEquals(0, stored.get(1).getIconIndex());
    }

    @Test
    public void deletingARowAboveTheRunningProfileKeepsThatProfileRunning() throws Exception {
        save("One", -1);
        save("Two", -1);
        open(false, 2);
        // Row 1 is started, then row 0 above it is deleted.
        row(1).performClick();
        chooseFromMenu(0, 3);
        waitFor(() -> list().getAdapter().getItemCount() == 1 && row(0) != null);
        // The running number follows the profile down from 1 to 0, and its row is still shown
        // checked.
        assertEquals(0, prefs.getRunningProfileNumber());
        assertEquals("checked", row(0).findViewById(R.id.profile_checked_unchecked_ic).getTag());
    }
}
