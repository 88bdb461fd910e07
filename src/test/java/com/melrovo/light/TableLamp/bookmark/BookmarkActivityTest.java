/*
 * Exercises the bookmark screen end to end under Robolectric. Each test resets the singletons,
 * builds BookmarkActivity and drives its add, edit and delete dialogs through the same view ids a
 * user would tap. It then checks the recycler view's rows, the latest toast and the bookmark count
 * kept in PrefsStore. Room writes on its own threads, so row checks go through await, which
 * sleeps, drains the main looper and lays the list out again until the condition holds. The last
 * test sends the local "timerBroadcast" and expects the activity to finish.
 */
package com.melrovo.light.TableLamp.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrovo.light.TableLamp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.prefs.PrefsStore;
import bookmarkdata.BookmarkViewModel;
import model.Bookmark;
import testutil.Singletons;

@RunWith(RobolectricTestRunner.class)
public class BookmarkActivityTest {
    private BookmarkActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // The reset runs before the activity is built, so the count in PrefsStore and the stored
        // bookmarks are not carried over from an earlier test.
        Singletons.reset();
        activity = Robolectric.buildActivity(BookmarkActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerview_bookmark);
    }

    /** Room works on its own threads: idle the main looper until the condition holds. */
    private void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 100 rounds of 50 ms, about five seconds, before the final assertTrue fails.
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            // Robolectric does not lay out views by itself, so without measure and layout
            // findViewHolderForAdapterPosition keeps returning null even after the adapter has
            // items.
            list.measure(1080, 1920);
            list.layout(0, 0, 1080, 1920);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Opens the add dialog through the options menu item, fills both fields and presses OK. The
     * dialog is returned so callers can check whether it stayed open.
     */
    private Dialog openAddDialog(String title, String page) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.id_bookmark_add));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.formBookTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.formBookNumber)).setText(page);
        dialog.findViewById(R.id.alertDialogOk).performClick();
        return dialog;
    }

    private String rowText(int id) {
        // Reads only the row at adapter position 0, so callers must first await that its view
        // holder exists.
        return ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(id)).getText().toString();
    }

    private PrefsStore prefs() {
        return PrefsStore.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void addsAndShowsABookmarkCountingItsTitleAndStoringAnEmptyPageAsZero() throws Exception {
        Dialog dialog = openAddDialog("Dune", "");
        // The count field shows the title's length: "Dune" has four characters, giving "4".
        assertEquals("4", ((TextView) dialog.findViewById(R.id.textCount)).getText().toString());
        // A closed dialog means the entry was accepted.
        assertFalse(dialog.isShowing());
        await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("Dune", rowText(R.id.bookmarkTitle));
        // The empty page was stored as "0" and is shown through the page_value format string.
        assertEquals(activity.getString(R.string.page_value, "0"), rowText(R.id.bookmarkPage));
        assertEquals(1, prefs().getBookmarkCount());
    }

    @Test
    public void refusesAnEmptyTitle() {
        Dialog dialog = openAddDialog("", "12");
        // With an empty title the dialog stays open and the count in prefs stays at 0.
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.please_add_a_book_title), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs().getBookmarkCount());
    }

    @Test
    public void aRowChangesItsPageAndDeletesItsBookmark() throws Exception {
        openAddDialog("Emma", "3");
        await(() -> list.findViewHolderForAdapterPosition(0) != null);

        // The row's edit button opens a dialog whose page field is then overwritten with "42".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookmarkEdit).performClick();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.formBookNumber)).setText("42");
        edit.findViewById(R.id.alertDialogOk).performClick();
        await(() -> list.findViewHolderForAdapterPosition(0) != null
                && rowText(R.id.bookmarkPage).equals(activity.getString(R.string.page_value, "42")));

        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookmarkDelete).performClick();
        // Delete asks for confirmation, and OK in that latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialogOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<List<Bookmark>> stored = new ArrayList<>();
        // A fresh view model reads the stored list directly, so the check does not rest on the
        // activity's own list. Every emission is kept, and the test waits until the latest one is
        // empty.
        new BookmarkViewModel(activity.getApplication()).getAllBookmarks().observeForever(stored::add);
        await(() -> !stored.isEmpty() && stored.get(stored.size() - 1).isEmpty());
        assertEquals(0, prefs().getBookmarkCount());
    }

    @Test
    public void theTimersEndClosesTheScreen() throws Exception {
        // The broadcast goes through LocalBroadcastManager, so only receivers registered with it
        // inside the app receive it.
        LocalBroadcastManager.getInstance(activity.getApplicationContext()).sendBroadcast(new Intent("timerBroadcast"));
        shadowOf(Looper.getMainLooper()).idle();
        await(activity::isFinishing);
    }
}
