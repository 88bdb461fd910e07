/*
 * Reads the selected language code from PrefsStore and makes it the JVM's default locale. It then
 * writes that locale into the context's resource configuration, so resources loaded afterwards
 * follow that language.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.prefs.PrefsStore;

/**
 * Applies the stored language to a context's resources.
 */
public class LocaleHelper {

    public static void update(Context context) {
        Locale locale = new Locale(PrefsStore.getInstance(context).getSelectedLanguage());
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
