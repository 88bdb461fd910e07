/*
 * Holds the app's single Room database and exposes its bookmark and profile DAOs. The database is
 * built lazily on the first getDatabase call and reused after that. Version 1 files are upgraded
 * to version 2 by MIGRATION_1_2, which adds the ProfileModel table. The column list in that
 * migration must match the schema that AppDatabase_Impl validates when it opens the file.
 */
package com.melrovo.light.TableLamp.database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.melrovo.light.TableLamp.bookmark.database.BookmarkDao;
import com.melrovo.light.TableLamp.profile.database.ProfileDao;

public abstract class AppDatabase extends RoomDatabase {
    public abstract BookmarkDao bookmarkDao();

    public abstract ProfileDao profileDao();

    /**
     * Volatile so that a thread passing the unlocked null check in getDatabase sees a fully built
     * instance, not a partly published one.
     */
    private static volatile AppDatabase instance;

    /**
     * The outer check skips locking once the database exists, and the inner check stops two
     * threads that both saw null from each building a database. The application context is passed
     * so the singleton does not keep whichever caller's context came first.
     */
    public static AppDatabase getDatabase(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(
                                    context.getApplicationContext(),
                                    AppDatabase.class,
                                    "word_database") // The database name
                            .addMigrations(MIGRATION_1_2)
                            .build();
                }
            }
        }
        return instance;
    }

//Migration from old database to new on app update

    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {

            // Only ProfileModel is created here, so existing BookmarkModel rows survive the
            // upgrade. Any column, type or nullability that differs from onValidateSchema makes
            // the open fail after migrating.
            database.execSQL("CREATE TABLE `ProfileModel` (`profileid` INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, `is_default` INTEGER NOT NULL,`profile_title` TEXT NOT NULL,`icon_number` INTEGER NOT NULL,`brightness_level` INTEGER NOT NULL,`time_selected` TEXT NOT NULL,`music_name` TEXT,`color_code` INTEGER NOT NULL,`color_preset_code` INTEGER NOT NULL)");
        }
    };

}
