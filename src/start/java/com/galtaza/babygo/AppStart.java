package com.galtaza.babygo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.app.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import trackingserver.TrackingServer;

/**
 * The app's start, with Robolectric as the Android host: starts the stand-in tracking server,
 * points server_list at it and launches LaunchActivity, then starts each activity that the app asks
 * for, as the host's activity manager does, saving each screen as a PNG under target/screens.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {
    @Test
    public void start() throws Exception {
        TrackingServer server = new TrackingServer();
        // server.start(0) returns the port it listens on. It is written before the launch so the
        // app's first read of server_list finds it.
        AppUtils.writePref(RuntimeEnvironment.getApplication(), "server_list", "127.0.0.1:" + server.start(0));
        // setup runs create, start and resume and makes the window visible, so the decor view has
        // a size when it is saved.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(LaunchActivity.class).setup();
        for (int screen = 1; controller != null; screen++) {
            Activity activity = controller.get();
            save(activity, screen);
            Intent next = null;
            // The host's part: run the main looper until the app asks for another activity, for up to 10 s of its clock.
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // Takes the queued intent off the activity; null while none has been started.
                next = shadowOf(activity).getNextStartedActivity();
            }
            // Only an activity that finished itself is torn down; one still open stays as it is.
            if (activity.isFinishing()) {
                controller.pause().stop().destroy();
            }
            // The loop ends once 10 s pass with no new activity. Building with the intent itself
            // keeps its extras.
            controller = next == null ? null
                    : Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        }
        server.stop();
    }

    private static void save(Activity activity, int screen) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap refuses a zero width or height, so the decor must be laid out; the
        // qualifiers give it 360 by 640 dp.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // For example, 1-LaunchActivity.png; the screen number keeps the files in the order they
        // were shown.
        File file = new File("target/screens/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen " + screen + ": " + activity.getClass().getSimpleName() + " saved as " + file.getPath());
    }
}
