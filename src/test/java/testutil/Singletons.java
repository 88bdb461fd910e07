package testutil;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.melrovo.light.TableLamp.database.AppDatabase;

import java.lang.reflect.Field;

import app.prefs.PrefsStore;
import music.MusicNotification;

/**
 * PrefsStore, LocalBroadcastManager, AppDatabase and the notifications' media session keep the
 * first context they are given, and the broadcaster keeps the receivers that earlier tests' screens
 * left: each test starts them afresh on its own app.
 */
public final class Singletons {
    private Singletons() {
    }

    public static void reset() {
        try {
            clear(PrefsStore.class, "INSTANCE");
            clear(LocalBroadcastManager.class, "mInstance");
            Field database = AppDatabase.class.getDeclaredField("instance");
            database.setAccessible(true);
            if (database.get(null) != null) ((AppDatabase) database.get(null)).close();
            database.set(null, null);
            MusicNotification.releaseSession();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void clear(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
