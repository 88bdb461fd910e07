package testutil;

import java.lang.reflect.Field;

import app.prefs.PrefsStore;

/** PrefsStore keeps the first context it is given: each test starts it afresh on its own app. */
public final class Prefs {
    private Prefs() {
    }

    public static void reset() {
        try {
            Field instance = PrefsStore.class.getDeclaredField("INSTANCE");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
