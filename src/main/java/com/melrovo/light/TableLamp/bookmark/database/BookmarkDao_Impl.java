/*
 * Implements BookmarkDao over a RoomDatabase for the BookmarkModel table, whose columns are
 * bookid, book_name and page_number. The constructor builds the three statement adapters once.
 * Each write runs its adapter inside its own transaction, which commits only if the adapter
 * returns without throwing. The two reads return LiveData from the invalidation tracker, which
 * reruns the query each time BookmarkModel changes while the LiveData is observed.
 */
package com.melrovo.light.TableLamp.bookmark.database;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import model.Bookmark;

@SuppressWarnings({"unchecked", "deprecation"})
public final class BookmarkDao_Impl implements BookmarkDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Bookmark> __insertionAdapterOfBookmark;

  private final EntityDeletionOrUpdateAdapter<Bookmark> __deletionAdapterOfBookmark;

  private final EntityDeletionOrUpdateAdapter<Bookmark> __updateAdapterOfBookmark;

  public BookmarkDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBookmark = new EntityInsertionAdapter<Bookmark>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is bound as NULL, so a new Bookmark's key comes from the database rather than
        // being 0; OR ABORT makes a key clash fail the statement.
        return "INSERT OR ABORT INTO `BookmarkModel` (`bookid`,`book_name`,`page_number`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Bookmark entity) {
        bindBookmark(statement, entity);
      }
    };
    this.__deletionAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
      @Override
      protected String createQuery() {
        // Matches on the id alone; an id with no row deletes nothing.
        return "DELETE FROM `BookmarkModel` WHERE `bookid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Bookmark entity) {
        // Only the id is bound; name and page play no part in a delete.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfBookmark = new EntityDeletionOrUpdateAdapter<Bookmark>(__db) {
      @Override
      protected String createQuery() {
        // The key is also in SET, bound to the same id as the WHERE clause, so it stays unchanged
        // while name and page are overwritten from the entity.
        return "UPDATE OR ABORT `BookmarkModel` SET `bookid` = ?,`book_name` = ?,`page_number` = ? WHERE `bookid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Bookmark entity) {
        bindBookmark(statement, entity);
        // Placeholder 4 is the WHERE id, after the three SET values bound by bindBookmark.
        statement.bindLong(4, entity.getId());
      }
    };
  }

  // Binds placeholders 1 to 3 in column order for both insert and update; a null name or page is
  // written as SQL NULL.
  private static void bindBookmark(SupportSQLiteStatement statement, Bookmark entity) {
    statement.bindLong(1, entity.getId());
    if (entity.getName() == null) {
      statement.bindNull(2);
    } else {
      statement.bindString(2, entity.getName());
    }
    if (entity.getPage() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getPage());
    }
  }

  @Override
  public void insertBook(final Bookmark bookmark) {
    // Refuses to run this blocking write inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfBookmark.insert(bookmark);
      // Marked successful only after the insert returns; if it throws, endTransaction rolls back.
      __db.setTransactionSuccessful();
    } finally {
      // Runs on every path, so no transaction is left open.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteBookMark(final Bookmark bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfBookmark.handle(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateBookmark(final Bookmark bookmark) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfBookmark.handle(bookmark);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Bookmark>> getAll() {
    // The query has no arguments; the pooled statement is held until the Callable below is
    // finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM BookmarkModel", 0);
    // Watches only BookmarkModel, and false means the query does not run inside a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"BookmarkModel"}, false, new Callable<List<Bookmark>>() {
      @Override
      public List<Bookmark> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "bookid");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "book_name");
          final int _cursorIndexOfPage = CursorUtil.getColumnIndexOrThrow(_cursor, "page_number");
          // Sized to the row count, so the list never grows while it fills.
          final List<Bookmark> _result = new ArrayList<Bookmark>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // The constructor takes only name and page, so the id is set afterwards; a NULL column
            // becomes a null field.
            final Bookmark _item = new Bookmark(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                _cursor.isNull(_cursorIndexOfPage) ? null : _cursor.getString(_cursorIndexOfPage));
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          // An empty table yields an empty list, not null.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> getCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM BookmarkModel", 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"BookmarkModel"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) gives one non-null row, so null comes back only if the cursor has no first
          // row.
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  // No type converters are needed, since every column maps to an int or a String.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
