package launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app in its host, Robolectric, as a device's launcher would. It starts the
 * manifest's launcher activity (with the manifest's Application), lets it hand over, prints which
 * activity shows and writes a PNG of that screen to target/start-screen.png.
 * Run: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 * (not a test: surefire's default includes leave it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity shown = launch(launch);
        System.out.println("[start] launcher: " + shown.getClass().getName());
        // A device starts what the current screen asks for; here the host does it, once.
        for (int i = 0; i < 3; i++) {
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next == null || !shown.isFinishing()) {
                if (next != null) System.out.println("[start] opened over it: " + next.getComponent().getClassName());
                break;
            }
            shown = launch(next);
        }
        System.out.println("[start] showing: " + shown.getClass().getName());
        writePng(shown, new File(System.getProperty("start.png", "target/start-screen.png")));
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        return activity;
    }

    private static void writePng(Activity activity, File file) {
        try {
            View root = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] screen: " + file.getPath() + " (" + root.getWidth() + "x" + root.getHeight() + ")");
        } catch (Throwable t) {
            System.out.println("[start] no PNG: native graphics did not load on this machine (" + t + ")");
        }
    }
}
