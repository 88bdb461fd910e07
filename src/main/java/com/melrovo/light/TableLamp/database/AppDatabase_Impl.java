/*
 * Implements AppDatabase on top of Room's open helper. createOpenHelper installs a delegate for
 * schema version 2 that creates, drops, opens and validates the BookmarkModel and ProfileModel
 * tables, and the invalidation tracker watches those same two tables. Each DAO accessor builds its
 * implementation once per database object and passes this database to it. clearAllTables empties
 * both tables in one transaction and then compacts the file. The SQL in createAllTables, the
 * expectations in onValidateSchema and MIGRATION_1_2 must all describe the same columns.
 */
package com.melrovo.light.TableLamp.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.melrovo.light.TableLamp.bookmark.database.BookmarkDao;
import com.melrovo.light.TableLamp.bookmark.database.BookmarkDao_Impl;
import com.melrovo.light.TableLamp.profile.database.ProfileDao;
import com.melrovo.light.TableLamp.profile.database.ProfileDao_Impl;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Cached DAO, read without the lock in profileDao(), so it is volatile.
   */
  private volatile ProfileDao _profileDao;

  private volatile BookmarkDao _bookmarkDao;

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // Both maps are empty because no table is tracked through another table or a view. Writes to
    // BookmarkModel or ProfileModel are reported under their own names.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTablesMap = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTablesMap, "BookmarkModel","ProfileModel");
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration _configuration) {
    // The 2 is the schema version. The opener compares it with the version stored in the file to
    // choose between creating the tables, migrating them or opening them as they are.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(_configuration, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `BookmarkModel` (`bookid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_name` TEXT NOT NULL, `page_number` TEXT)");

        _db.execSQL("CREATE TABLE IF NOT EXISTS `ProfileModel` (`profileid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `is_default` INTEGER NOT NULL, `profile_title` TEXT NOT NULL, `icon_number` INTEGER NOT NULL, `brightness_level` INTEGER NOT NULL, `time_selected` TEXT NOT NULL, `music_name` TEXT, `color_code` INTEGER NOT NULL, `color_preset_code` INTEGER NOT NULL)");

        // room_master_table keeps a single row, id 42, so INSERT OR REPLACE overwrites the stored
        // identity hash rather than adding a second row. The opener checks that stored value
        // against the first hash passed after this delegate.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '19ec96fadadf5849ad19506bffa76fae')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Called when a destructive migration wipes the schema. Callbacks are told only after both
        // tables are gone.
        _db.execSQL("DROP TABLE IF EXISTS `BookmarkModel`");
        _db.execSQL("DROP TABLE IF EXISTS `ProfileModel`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before the tracker is initialised because the tracker works through
        // this database. Callbacks run last, so they see a ready tracker.
        AppDatabase_Impl.this.mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any Room FTS sync triggers before the migration steps run.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Builds the expected TableInfo for each table and compares it with what TableInfo.read
        // finds in the file. The first mismatch returns a failure carrying both descriptions. For
        // example, if page_number were NOT NULL in the file, its notnull flag would be true there
        // but false here, and the open would fail.
        final HashMap<String, TableInfo.Column> _columnsBookmarkModel = new HashMap<String, TableInfo.Column>(3);
        // The boolean follows NOT NULL in the CREATE statements and the 1 marks the primary key.
        // Keep these in step with the SQL above or onValidateSchema() reports a mismatch.
        _columnsBookmarkModel.put("bookid", new TableInfo.Column("bookid", "INTEGER", true, 1, null, 1));
        _columnsBookmarkModel.put("book_name", new TableInfo.Column("book_name", "TEXT", true, 0, null, 1));
        _columnsBookmarkModel.put("page_number", new TableInfo.Column("page_number", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysBookmarkModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesBookmarkModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoBookmarkModel = new TableInfo("BookmarkModel", _columnsBookmarkModel, _foreignKeysBookmarkModel, _indicesBookmarkModel);
        final TableInfo _existingBookmarkModel = TableInfo.read(_db, "BookmarkModel");
        if (!_infoBookmarkModel.equals(_existingBookmarkModel)) {
          return new RoomOpenHelper.ValidationResult(false, "BookmarkModel(com.melrovo.light.TableLamp.bookmark.database.BookmarkModel).\n"
                  + " Expected:\n" + _infoBookmarkModel + "\n"
                  + " Found:\n" + _existingBookmarkModel);
        }

        // Sized for the nine ProfileModel columns, as the map above is sized for three.
        final HashMap<String, TableInfo.Column> _columnsProfileModel = new HashMap<String, TableInfo.Column>(9);
        _columnsProfileModel.put("profileid", new TableInfo.Column("profileid", "INTEGER", true, 1, null, 1));
        _columnsProfileModel.put("is_default", new TableInfo.Column("is_default", "INTEGER", true, 0, null, 1));
        _columnsProfileModel.put("profile_title", new TableInfo.Column("profile_title", "TEXT", true, 0, null, 1));
        _columnsProfileModel.put("icon_number", new TableInfo.Column("icon_number", "INTEGER", true, 0, null, 1));
        _columnsProfileModel.put("brightness_level", new TableInfo.Column("brightness_level", "INTEGER", true, 0, null, 1));
        _columnsProfileModel.put("time_selected", new TableInfo.Column("time_selected", "TEXT", true, 0, null, 1));
        // music_name is the only nullable ProfileModel column, matching the plain TEXT in both
        // CREATE statements for this table.
        _columnsProfileModel.put("music_name", new TableInfo.Column("music_name", "TEXT", false, 0, null, 1));
        _columnsProfileModel.put("color_code", new TableInfo.Column("color_code", "INTEGER", true, 0, null, 1));
        _columnsProfileModel.put("color_preset_code", new TableInfo.Column("color_preset_code", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysProfileModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesProfileModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoProfileModel = new TableInfo("ProfileModel", _columnsProfileModel, _foreignKeysProfileModel, _indicesProfileModel);
        final TableInfo _existingProfileModel = TableInfo.read(_db, "ProfileModel");
        if (!_infoProfileModel.equals(_existingProfileModel)) {
          return new RoomOpenHelper.ValidationResult(false, "ProfileModel(com.melrovo.light.TableLamp.profile.database.ProfileModel).\n"
                  + " Expected:\n" + _infoProfileModel + "\n"
                  + " Found:\n" + _existingProfileModel);
        }
        // Reached only when both tables match their expected shape.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "19ec96fadadf5849ad19506bffa76fae", "be54ab403430b6be376ca17df854a886");
    // The file name and helper factory come from the configuration built in
    // AppDatabase.getDatabase, so the builder's name reaches the helper through here.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(_configuration.context)
        .name(_configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = _configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so both tables are emptied or, on failure, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `BookmarkModel`");
      _db.execSQL("DELETE FROM `ProfileModel`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction commits or rolls back. The FULL checkpoint then writes WAL content back
      // into the main file before compaction.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM is skipped while a transaction is still open on this connection, since SQLite
      // rejects VACUUM inside a transaction.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // No automatic migrations are declared, so upgrades rely only on the migrations added in
    // getDatabase.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each DAO to the type converters its implementation reports needing, so Room can check
   * that they are supplied.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProfileDao.class, ProfileDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ProfileDao profileDao() {
    if (_profileDao != null) {
      return _profileDao;
    } else {
      // Locks on this database, so concurrent first calls still create a single ProfileDao_Impl
      // for it.
      synchronized(this) {
        if(_profileDao == null) {
          _profileDao = new ProfileDao_Impl(this);
        }
        return _profileDao;
      }
    }
  }

  @Override
  public BookmarkDao bookmarkDao() {
    if (_bookmarkDao != null) {
      return _bookmarkDao;
    } else {
      // Same double-checked pattern as profileDao(), sharing the same lock.
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDao_Impl(this);
        }
        return _bookmarkDao;
      }
    }
  }
}
