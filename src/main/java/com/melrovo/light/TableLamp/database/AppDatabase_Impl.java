package com.melrovo.light.TableLamp.database;

import androidx.room.i0_2;
import androidx.room.i_2;
import androidx.room.o_2;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import bookmark.BookmarkDao;
import bookmark.BookmarkDao_Impl;
import profile.ProfileDao;
import profile.ProfileDao_Impl;
import t0.g_2;
import t0.h_2;

@SuppressWarnings("unchecked")
public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Created lazily in profileDao(). Volatile so the unlocked first check sees a fully built
   * object.
   */
  private volatile ProfileDao _profileDao;

  private volatile BookmarkDao _bookmarkDao;

  @Override
  protected o_2 h() {
    // Capacity 0: this schema has no shadow tables and no views.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTablesMap = new HashMap<String, Set<String>>(0);
    return new o_2(this, _shadowTablesMap, _viewTablesMap, "BookmarkModel","ProfileModel");
  }

  @Override
  protected h_2 i(i_2 _configuration) {
    // Version 2 is the same number MIGRATION_1_2 upgrades to.
    final i0_2 _openCallback = new i0_2(_configuration, new i0_2.a_2(2) {
      @Override
      public void a(g_2 _db) {
        // IF NOT EXISTS lets this run against a file that already holds the tables without
        // failing.
        _db.J("CREATE TABLE IF NOT EXISTS `BookmarkModel` (`bookid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `book_name` TEXT NOT NULL, `page_number` TEXT)");

        _db.J("CREATE TABLE IF NOT EXISTS `ProfileModel` (`profileid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `is_default` INTEGER NOT NULL, `profile_title` TEXT NOT NULL, `icon_number` INTEGER NOT NULL, `brightness_level` INTEGER NOT NULL, `time_selected` TEXT NOT NULL, `music_name` TEXT, `color_code` INTEGER NOT NULL, `color_preset_code` INTEGER NOT NULL)");

        _db.J("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");

        // The stored hash equals the first string passed at the end of this callback; keep the two
        // identical.
        _db.J("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '19ec96fadadf5849ad19506bffa76fae')");
      }

      @Override
      public void b(g_2  _db) {
        // Dropping both tables loses every bookmark and profile row.
        _db.J("DROP TABLE IF EXISTS `BookmarkModel`");
        _db.J("DROP TABLE IF EXISTS `ProfileModel`");
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(g_2 _db) {
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        AppDatabase_Impl.this.a = _db;
        w(_db);
        if (h != null) {
          for (int _i = 0, _size = h.size(); _i < _size; _i++) {
            h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        r0.c_2.a(_db);
      }

      @Override
      protected i0_2.b_2 g(g_2 _db) {
        final HashMap<String, r0.g_2.a_2> _columnsBookmarkModel = new HashMap<String, r0.g_2.a_2>(3);
        // The boolean follows NOT NULL in the CREATE statements and the 1 marks the primary key.
        // Keep these in step with the SQL above or g() reports a mismatch.
        _columnsBookmarkModel.put("bookid", new r0.g_2.a_2("bookid", "INTEGER", true, 1, null, 1));
        _columnsBookmarkModel.put("book_name", new r0.g_2.a_2("book_name", "TEXT", true, 0, null, 1));
        _columnsBookmarkModel.put("page_number", new r0.g_2.a_2("page_number", "TEXT", false, 0, null, 1));
        final HashSet<r0.g_2.b_2> _foreignKeysBookmarkModel = new HashSet<r0.g_2.b_2>(0);
        final HashSet<r0.g_2.d_2> _indicesBookmarkModel = new HashSet<r0.g_2.d_2>(0);
        final r0.g_2 _infoBookmarkModel = new r0.g_2("BookmarkModel", _columnsBookmarkModel, _foreignKeysBookmarkModel, _indicesBookmarkModel);
        final r0.g_2 _existingBookmarkModel = r0.g_2.a(_db, "BookmarkModel");
        // Returns at the first table that differs, so ProfileModel is not checked when
        // BookmarkModel already fails. The message lists both the expected and found layouts.
        if (!_infoBookmarkModel.equals(_existingBookmarkModel)) {
          return new i0_2.b_2(false, "BookmarkModel(com.melrovo.light.TableLamp.bookmark.database.BookmarkModel).\n"
                  + " Expected:\n" + _infoBookmarkModel + "\n"
                  + " Found:\n" + _existingBookmarkModel);
        }

        final HashMap<String, r0.g_2.a_2> _columnsProfileModel = new HashMap<String, r0.g_2.a_2>(9);
        _columnsProfileModel.put("profileid", new r0.g_2.a_2("profileid", "INTEGER", true, 1, null, 1));
        _columnsProfileModel.put("is_default", new r0.g_2.a_2("is_default", "INTEGER", true, 0, null, 1));
        _columnsProfileModel.put("profile_title", new r0.g_2.a_2("profile_title", "TEXT", true, 0, null, 1));
        _columnsProfileModel.put("icon_number", new r0.g_2.a_2("icon_number", "INTEGER", true, 0, null, 1));
        _columnsProfileModel.put("brightness_level", new r0.g_2.a_2("brightness_level", "INTEGER", true, 0, null, 1));
        _columnsProfileModel.put("time_selected", new r0.g_2.a_2("time_selected", "TEXT", true, 0, null, 1));
        _columnsProfileModel.put("music_name", new r0.g_2.a_2("music_name", "TEXT", false, 0, null, 1));
        _columnsProfileModel.put("color_code", new r0.g_2.a_2("color_code", "INTEGER", true, 0, null, 1));
        _columnsProfileModel.put("color_preset_code", new r0.g_2.a_2("color_preset_code", "INTEGER", true, 0, null, 1));
        final HashSet<r0.g_2.b_2> _foreignKeysProfileModel = new HashSet<r0.g_2.b_2>(0);
        final HashSet<r0.g_2.d_2> _indicesProfileModel = new HashSet<r0.g_2.d_2>(0);
        final r0.g_2 _infoProfileModel = new r0.g_2("ProfileModel", _columnsProfileModel, _foreignKeysProfileModel, _indicesProfileModel);
        final r0.g_2 _existingProfileModel = r0.g_2.a(_db, "ProfileModel");
        if (!_infoProfileModel.equals(_existingProfileModel)) {
          return new i0_2.b_2(false, "ProfileModel(com.melrovo.light.TableLamp.profile.database.ProfileModel).\n"
                  + " Expected:\n" + _infoProfileModel + "\n"
                  + " Found:\n" + _existingProfileModel);
        }
        return new i0_2.b_2(true, null);
      }
    }, "19ec96fadadf5849ad19506bffa76fae", "be54ab403430b6be376ca17df854a886");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(_configuration.b)
        .c(_configuration.c)
        .b(_openCallback)
        .a();
    final h_2 _helper = _configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  public List<q0.b_2> k(
      Map<Class<? extends q0.a_2>, q0.a_2> autoMigrationSpecs) {
    // No automatic migrations are declared; the only upgrade step shown is MIGRATION_1_2.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends q0.a_2>> p() {
    final HashSet<Class<? extends q0.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends q0.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> q() {
    // Keyed by DAO interface, with each implementation reporting the converters it needs.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(BookmarkDao.class, BookmarkDao_Impl.getRequiredConverters());
    _typeConvertersMap.put(ProfileDao.class, ProfileDao_Impl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public ProfileDao profileDao() {
    // Fast path without locking once the DAO exists. The lock and second check limit creation to
    // one instance per database.
    if (_profileDao != null) {
      return _profileDao;
    } else {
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
      synchronized(this) {
        if(_bookmarkDao == null) {
          _bookmarkDao = new BookmarkDao_Impl(this);
        }
        return _bookmarkDao;
      }
    }
  }
}
