/*
 * Checks the storage layer without any screen. One test round-trips a Profile through
 * ProfileRepository and the other a Bookmark through BookmarkViewModel: each inserts, reads back,
 * changes, adds or deletes, and reads again. Every read goes through await, which keeps a LiveData
 * active with an empty observer and drains the main looper until the latest value passes a
 * predicate or ten seconds run out.
 */
package com.melrovo.light.TableLamp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import java.util.List;
import java.util.function.Predicate;

import org.junit.Before;
import testutil.Singletons;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bookmarkdata.BookmarkViewModel;
import data.ProfileRepository;
import model.Bookmark;
import model.Profile;

/** Profiles and bookmarks go through the repository and view model into Room and back. */
@RunWith(RobolectricTestRunner.class)
public class RoomStoreTest {
    private Application app;

    @Before
    public void setUp() {
        Singletons.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the observed value passes, while Room writes and reads on its threads. */
    private static <T> T await(LiveData<T> data, Predicate<T> until) throws InterruptedException {
        // An empty observer keeps the LiveData active. Without one, Room's LiveData would not run
        // its query and getValue would stay null.
        Observer<T> observer = v -> { };
        data.observeForever(observer);
        try {
            // Each round drains the looper and tests the value, then sleeps 10 ms before the
            // deadline is checked again.
            for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(10)) {
                shadowOf(Looper.getMainLooper()).idle();
                T v = data.getValue();
                // A null value means nothing has been emitted yet, so it is never passed to the
                // predicate.
                if (v != null && until.test(v)) return v;
            }
            // fail throws an AssertionError, so the return null below is never reached.
            fail("timed out; last value " + data.getValue());
            return null;
        } finally {
            // Removing the observer in finally leaves none behind, whether the wait succeeded or
            // timed out.
            data.removeObserver(observer);
        }
    }

    @Test
    public void profileIsStoredChangedReadBackAndDeleted() throws Exception {
        ProfileRepository repository = new ProfileRepository(app);
        LiveData<List<Profile>> profiles = repository.getProfiles();
        // The getters below read these values back, so this call pins which argument position
        // holds the name, icon index, brightness, timer, music, colour and preset. The second
        // argument is not checked.
        repository.addProfile(new Profile("Reading", 0, 3, 60, "1:30", "Rain", 0xFFFF8800, 2));

        Profile stored = await(profiles, l -> l.size() == 1).get(0);
        assertEquals("Reading", stored.getName());
        assertEquals(3, stored.getIconIndex());
        assertEquals(60, stored.getBrightness());
        assertEquals("1:30", stored.getTimer());
        assertEquals("Rain", stored.getMusic());
        assertEquals(0xFFFF8800, stored.getColor());
        assertEquals(2, stored.getPreset());

        stored.setName("Night");
        stored.setIconIndex(5);
        // The update must keep the row's id; that id and the untouched preset are both checked
        // below.
        repository.update(stored);
        Profile changed = await(profiles, l -> l.size() == 1 && l.get(0).getName().equals("Night")).get(0);
        assertEquals(5, changed.getIconIndex());
        assertEquals(stored.getId(), changed.getId());
        assertEquals(2, changed.getPreset());

        repository.addProfile(new Profile("Work", 0, 1, 90, "--", null, 0xFFFFFFFF, 0));
        List<Profile> two = await(profiles, l -> l.size() == 2);
        // The test expects insertion order here, with the earlier profile first. A null music
        // value is stored and read back as null.
        assertEquals("Night", two.get(0).getName());
        assertEquals(null, two.get(1).getMusic());

        // Removal uses the object read back, which carries the stored id.
        repository.remove(changed);
        List<Profile> left = await(profiles, l -> l.size() == 1);
        assertEquals("Work", left.get(0).getName());
    }

    @Test
    public void bookmarkIsStoredChangedReadBackAndDeleted() throws Exception {
        BookmarkViewModel viewModel = new BookmarkViewModel(app);
        LiveData<List<Bookmark>> bookmarks = viewModel.getAllBookmarks();
        viewModel.insert(new Bookmark("Dune", "0"));

        Bookmark stored = await(bookmarks, l -> l.size() == 1).get(0);
        assertEquals("Dune", stored.getName());
        // The page is stored as a string, so "0" comes back as "0".
        assertEquals("0", stored.getPage());

        stored.setPage("42");
        viewModel.updateBookmark(stored);
        Bookmark changed = await(bookmarks, l -> l.size() == 1 && "42".equals(l.get(0).getPage())).get(0);
        assertEquals("Dune", changed.getName());

        viewModel.deleteBookMark(changed);
        // await only returns a value that passed the predicate, so this assertTrue repeats that
        // check on the result.
        assertTrue(await(bookmarks, List::isEmpty).isEmpty());
    }
}
