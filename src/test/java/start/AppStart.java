package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.melrovo.light.TableLamp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.FileBackendServer;
import stubs.PushBackend;

/**
 * The app's start (not a test of it): the host's part only. With the stub servers for sounds and
 * push running, it starts the launcher activity as a phone does, walks the tutorial to Finish as a
 * user taps, starts each activity that the app asks for, and writes a picture of every screen it
 * reaches to target/start-*.png.
 * Run with: mvn -B test -Dtest=AppStart (the normal suite leaves it out, see pom.xml).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    private int shot;

    @Test
    public void start() throws Exception {
        FileBackendServer files = new FileBackendServer();
        PushBackend push = new PushBackend().start();
        System.setProperty("music.backend.endpoint", files.getEndpoint());
        System.setProperty("tablelamp.push.url", push.url());
        try {
            walk();
        } finally {
            files.stop();
            push.stop();
        }
    }

    private void walk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = launchActivity(launch);
        snapshot(screen, "tutorial-1");
        for (int page = 2; page <= 5; page++) {
            screen.findViewById(R.id.next_button).performClick();
            snapshot(screen, "tutorial-" + page);
        }
        screen.findViewById(R.id.next_button).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        screen = launchActivity(next);
        snapshot(screen, "main");
    }

    private static Activity launchActivity(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    /** Lets the screen run for a second of frames, then writes its picture. */
    private void snapshot(Activity a, String name) throws Exception {
        View decor = a.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            decor.draw(new Canvas(bitmap));
        }
        File out = new File("target", "start-" + (++shot) + "-" + name + ".png");
        try (FileOutputStream s = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, s);
        }
        System.out.println("AppStart: " + a.getClass().getSimpleName() + " -> " + out);
    }
}
