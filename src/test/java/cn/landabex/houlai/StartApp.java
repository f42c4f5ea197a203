/*
 * Starts the app as a user would and records where it goes. The launch intent comes from the
 * package manager, and each activity started after it is built and set up in turn. Every screen is
 * drawn into a PNG. The looper is paused, so start's loop moves its clock on by hand while the
 * server answers on real threads.
 */
package cn.landabex.houlai;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import cn.landabex.houlai.server.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: the stand-in server, then the manifest's launcher activity under Robolectric.
 * The main looper runs while the app routes; each activity that comes to the front is printed and saved as a PNG
 * under target/screens/. Run with: mvn -B test -Dtest=StartApp (-Dstart.seconds=N to watch longer).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class StartApp {

    @BeforeClass
    public static void startServer() throws Exception {
        System.out.println("stand-in server on port " + StandInServer.shared().port());
    }

    @Test
    public void start() throws Exception {
        // Watches for 12 seconds unless the start.seconds system property says otherwise.
        long seconds = Long.getLong("start.seconds", 12);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity front = show(launch);
        long end = System.currentTimeMillis() + seconds * 1000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
            // Starts made through the application are checked before those made by the current
            // front screen; at most one new screen is taken per round.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                next = shadowOf(front).getNextStartedActivity();
            }
            if (next != null) {
                front = show(next);
            }
        }
        // The last screen is saved again after the watch, so its PNG shows its final state rather
        // than its state just after setup.
        save(front);
    }

    private Activity show(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        System.out.println("front: " + activity.getClass().getName());
        save(activity);
        return activity;
    }

    private void save(Activity activity) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        // Before layout the decor view measures zero, so 480 by 800 is used instead.
        int width = root.getWidth() > 0 ? root.getWidth() : 480, height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by simple class name, so a screen shown twice overwrites its earlier
        // PNG.
        try (FileOutputStream out = new FileOutputStream(new File(dir, activity.getClass().getSimpleName() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
