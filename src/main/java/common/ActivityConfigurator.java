package common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window set-up shared by the lamp's screens: the screen stays on while they show.
 */
public class ActivityConfigurator {
    public static void configure(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
