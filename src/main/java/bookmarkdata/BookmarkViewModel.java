package bookmarkdata;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.melrovo.light.TableLamp.bookmark.database.BookmarkDao;
import com.melrovo.light.TableLamp.database.AppDatabase;

import java.util.List;
import java.util.concurrent.Executor;

import model.Bookmark;

/**
 * The bookmark list for BookmarkActivity and its adapter. The list is LiveData that follows the
 * table; writes run in order off the main thread, on Room's transaction executor.
 */
public class BookmarkViewModel extends AndroidViewModel {
    private final BookmarkDao bookmarkDao;
    private final Executor writer;
    private final LiveData<List<Bookmark>> allBookmarks;

    public BookmarkViewModel(Application application) {
        super(application);
        AppDatabase db = AppDatabase.getDatabase(application);
        bookmarkDao = db.bookmarkDao();
        writer = db.getTransactionExecutor();
        allBookmarks = bookmarkDao.getAll();
    }

    public LiveData<List<Bookmark>> getAllBookmarks() {
        return allBookmarks;
    }

    public void insert(final Bookmark bookmark) {
        writer.execute(() -> bookmarkDao.insertBook(bookmark));
    }

    public void updateBookmark(final Bookmark bookmark) {
        writer.execute(() -> bookmarkDao.updateBookmark(bookmark));
    }

    public void deleteBookMark(final Bookmark bookmark) {
        writer.execute(() -> bookmarkDao.deleteBookMark(bookmark));
    }
}
