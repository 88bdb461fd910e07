/*
 * Implements ProfileDao over a RoomDatabase for the ProfileModel table, which has nine columns:
 * the key, a default flag, title, icon, brightness, timer, music, colour and colour preset. The
 * constructor builds the insert, delete and update statement adapters once. Each write runs its
 * adapter inside its own transaction, which is marked successful only if the adapter does not
 * throw, so a failure is rolled back. getAll and getCount return LiveData from the invalidation
 * tracker, which reruns the query each time ProfileModel changes while the LiveData is observed.
 */
package com.melrovo.light.TableLamp.profile.database;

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

import model.Profile;

@SuppressWarnings({"unchecked", "deprecation"})
public final class ProfileDao_Impl implements ProfileDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<Profile> __insertionAdapterOfProfile;

  private final EntityDeletionOrUpdateAdapter<Profile> __deletionAdapterOfProfile;

  private final EntityDeletionOrUpdateAdapter<Profile> __updateAdapterOfProfile;

  public ProfileDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfProfile = new EntityInsertionAdapter<Profile>(__db) {
      @Override
      protected String createQuery() {
        // An id of 0 is bound as NULL, so an unsaved Profile gets its key from the database; OR
        // ABORT makes a key clash fail the statement.
        return "INSERT OR ABORT INTO `ProfileModel` (`profileid`,`is_default`,`profile_title`,`icon_number`,`brightness_level`,`time_selected`,`music_name`,`color_code`,`color_preset_code`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Profile entity) {
        bindProfile(statement, entity);
      }
    };
    this.__deletionAdapterOfProfile = new EntityDeletionOrUpdateAdapter<Profile>(__db) {
      @Override
      protected String createQuery() {
        // Matches on the id alone; every other field is ignored, and an unknown id deletes
        // nothing.
        return "DELETE FROM `ProfileModel` WHERE `profileid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Profile entity) {
        // Only the key is bound for a delete.
        statement.bindLong(1, entity.getId());
      }
    };
    this.__updateAdapterOfProfile = new EntityDeletionOrUpdateAdapter<Profile>(__db) {
      @Override
      protected String createQuery() {
        // The key appears in SET and WHERE with the same bound id, so it stays as it is while all
        // eight other columns are overwritten from the entity.
        return "UPDATE OR ABORT `ProfileModel` SET `profileid` = ?,`is_default` = ?,`profile_title` = ?,`icon_number` = ?,`brightness_level` = ?,`time_selected` = ?,`music_name` = ?,`color_code` = ?,`color_preset_code` = ? WHERE `profileid` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, Profile entity) {
        bindProfile(statement, entity);
        // Placeholder 10 is the WHERE id, after the nine SET values bound by bindProfile.
        statement.bindLong(10, entity.getId());
      }
    };
  }

  // Fills placeholders 1 to 9 in column order for both insert and update: the id, default flag,
  // icon, brightness, colour and preset are always bound as numbers, while a null title, timer or
  // music name is written as SQL NULL.
  private static void bindProfile(SupportSQLiteStatement statement, Profile entity) {
    statement.bindLong(1, entity.getId());
    statement.bindLong(2, entity.getIsDefault());
    if (entity.getName() == null) {
      statement.bindNull(3);
    } else {
      statement.bindString(3, entity.getName());
    }
    statement.bindLong(4, entity.getIconIndex());
    statement.bindLong(5, entity.getBrightness());
    if (entity.getTimer() == null) {
      statement.bindNull(6);
    } else {
      statement.bindString(6, entity.getTimer());
    }
    if (entity.getMusic() == null) {
      statement.bindNull(7);
    } else {
      statement.bindString(7, entity.getMusic());
    }
    statement.bindLong(8, entity.getColor());
    statement.bindLong(9, entity.getPreset());
  }

  @Override
  public void insertProfile(final Profile profile) {
    // Refuses to run this blocking write inside a suspending Room transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfProfile.insert(profile);
      // Reached only when the insert returns; otherwise endTransaction rolls the insert back.
      __db.setTransactionSuccessful();
    } finally {
      // Ends the transaction on every path, whether it commits or rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public void deleteProfile(final Profile profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Executes the delete for this profile's id inside the transaction.
      __deletionAdapterOfProfile.handle(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateProfile(final Profile profile) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Executes the update; a profile whose id has no row changes nothing.
      __updateAdapterOfProfile.handle(profile);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public LiveData<List<Profile>> getAll() {
    // The query takes no arguments; the pooled statement is kept until the Callable is finalized.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM ProfileModel", 0);
    // Watches only ProfileModel, and false means the query is not wrapped in a transaction.
    return __db.getInvalidationTracker().createLiveData(new String[] {"ProfileModel"}, false, new Callable<List<Profile>>() {
      @Override
      public List<Profile> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "profileid");
          final int _cursorIndexOfIsDefault = CursorUtil.getColumnIndexOrThrow(_cursor, "is_default");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "profile_title");
          final int _cursorIndexOfIconIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "icon_number");
          final int _cursorIndexOfBrightness = CursorUtil.getColumnIndexOrThrow(_cursor, "brightness_level");
          final int _cursorIndexOfTimer = CursorUtil.getColumnIndexOrThrow(_cursor, "time_selected");
          final int _cursorIndexOfMusic = CursorUtil.getColumnIndexOrThrow(_cursor, "music_name");
          final int _cursorIndexOfColor = CursorUtil.getColumnIndexOrThrow(_cursor, "color_code");
          final int _cursorIndexOfPreset = CursorUtil.getColumnIndexOrThrow(_cursor, "color_preset_code");
          // Sized to the cursor's row count before filling.
          final List<Profile> _result = new ArrayList<Profile>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            // The constructor's order is title, default flag, icon, brightness, timer, music,
            // colour and preset, which differs from the column order, so each value is read by its
            // named index; NULL strings become null.
            final Profile _item = new Profile(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName),
                _cursor.getInt(_cursorIndexOfIsDefault), _cursor.getInt(_cursorIndexOfIconIndex), _cursor.getInt(_cursorIndexOfBrightness),
                _cursor.isNull(_cursorIndexOfTimer) ? null : _cursor.getString(_cursorIndexOfTimer),
                _cursor.isNull(_cursorIndexOfMusic) ? null : _cursor.getString(_cursorIndexOfMusic),
                _cursor.getInt(_cursorIndexOfColor), _cursor.getInt(_cursorIndexOfPreset));
            // The id is not a constructor argument, so it is set after the profile is built.
            _item.setId(_cursor.getInt(_cursorIndexOfId));
            _result.add(_item);
          }
          // An empty table gives an empty list, not null.
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Gives the statement back to Room's pool once the Callable is collected.
        _statement.release();
      }
    });
  }

  @Override
  public LiveData<Integer> getCount() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM ProfileModel", 0);
    return __db.getInvalidationTracker().createLiveData(new String[] {"ProfileModel"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // COUNT(*) returns one non-null row, so null comes back only if the cursor has no first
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

  public static List<Class<?>> getRequiredConverters() {
    // Every column maps straight to an int or a String, so no converters are listed.
    return Collections.emptyList();
  }
}
