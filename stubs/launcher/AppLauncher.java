/*
 * Stands in for the Android device, the app's host here: it starts the course backend stand-in, points the
 * app's Config URLs at it, opens the launcher screen (SplashScreenActivity) under Robolectric, follows the app
 * to the next screen it opens, prints which screen that is and saves a picture of it to target/screen.png.
 * Run with: mvn -q -B test -Dtest=AppLauncher -Dtest.output.toFile=false
 */

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.squareup.picasso.PicassoProvider;

import coursebackend.CourseBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.torvodor.SplashScreenActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    private static final Duration STEP = Duration.ofMillis(100);
    private static final int MAX_STEPS = 600;

    @Test
    public void start() throws Exception {
        CourseBackend backend = CourseBackend.start(0);
        try {
            String server = "http://127.0.0.1:" + backend.port() + "/";
            org.torvodor.utils.Config.API_URL = server + "api/service/";
            org.torvodor.utils.Config.COURSE_BANNER_URL = server + "images/course/banner/";
            org.torvodor.utils.Config.FACULTY_PROFILE_URL = server + "images/faculty/profile/";
            Robolectric.setupContentProvider(PicassoProvider.class, "org.torvodor.com.squareup.picasso");

            Activity screen = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
            Intent next = waitForNextScreen(screen);
            if (next != null) {
                Class<? extends Activity> nextScreen =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                // Robolectric only records a started screen instead of opening it as a device
                // would, so it is built here from that intent.
                screen = Robolectric.buildActivity(nextScreen, next).setup().get();
                idle(10);
            }
            System.out.println("The app reached " + screen.getClass().getSimpleName());
            System.out.println("Picture of the screen: " + savePicture(screen).getAbsolutePath());
        } finally {
            backend.stop();
        }
    }

    /** Runs the main looper in steps, with real waits for the HTTP answers, until the app opens a screen. */
    private static Intent waitForNextScreen(Activity activity) throws InterruptedException {
        for (int step = 0; step < MAX_STEPS; step++) {
            idle(1);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        return null;
    }

    private static void idle(int steps) throws InterruptedException {
        for (int i = 0; i < steps; i++) {
            // Each step moves the app's clock 100 ms while only 20 ms of real time pass, so its
            // timers run about five times faster than on a device.
            shadowOf(Looper.getMainLooper()).idleFor(STEP);
            Thread.sleep(20);
        }
    }

    private static File savePicture(Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target", "screen.png");
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
