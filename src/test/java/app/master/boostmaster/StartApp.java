/*
 * Opens the app's launcher screen in Robolectric, optionally through one of the app's shortcut
 * actions, and follows it to any tool screen it starts. It then lets the looper and background
 * work run for a while, prints every visible text and saves a PNG of the window. There are no
 * assertions, so it only fails when a screen crashes or the PNG cannot be written.
 */
package app.master.boostmaster;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.master.boostmaster.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from its launcher activity under Robolectric, prints the texts on screen and
 * writes a PNG screenshot. Not part of the test suite; run it on its own:
 * mvn test -Dtest=StartApp [-Daction=BOOST_CLEAN|BOOST_MEMBOOST|BOOST_CPUCOOL] [-Dshot=target/screen.png]
 * With a shortcut action, the tool that MainActivity opens over the dashboard is the screen shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        String action = System.getProperty("action", "");
        if (!action.isEmpty()) {
            // The action is prefixed with the package name: -Daction=BOOST_CLEAN on package p
            // gives "p.BOOST_CLEAN".
            intent.setAction(app.getPackageName() + "." + action);
        }
        Activity screen = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Robolectric only records the activities a screen starts, so the recorded one is built
        // here by hand from its class name and intent.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        if (opened != null && opened.getComponent() != null) {
            Class<? extends Activity> tool = Class.forName(opened.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(tool, opened).setup().get();
        }
        // Ten rounds of 100 ms real sleep and 500 ms of looper time give background threads about
        // 1 s and posted or delayed UI work, such as animations, 5 s.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }

        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        printTexts(root);
        // The decor view was laid out at the configured size, with xhdpi meaning 2 px per dp, so a
        // 360 by 640 dp screen gives about 720 by 1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot", "target/screen.png"));
        shot.getAbsoluteFile().getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(shot);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: " + shot.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Invisible and gone views are skipped together with everything below them, so only what
        // is on screen is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
