/*
 * Follows the CPU cooler from the dashboard button. SysInfoUtils is pointed by reflection at a
 * temporary file that holds the temperature, and the running apps come from RunningApps. The main
 * test moves in order through the app list and unit shown, a unit change picked up on resume, the
 * cool-down's kills and stored figures, and the finish screen and dashboard refresh. It then
 * reopens the cooler within five minutes, where the drop is shown, and after six minutes, where it
 * is not. Each stage depends on the SettingsManager values left by the one before. A second test
 * checks that opening the cooler from a notification cancels that notification.
 */
package app.master.boostmaster.ui;

import static app.master.boostmaster.TestHost.next;
import static app.master.boostmaster.TestHost.text;
import static app.master.boostmaster.ui.RunningApps.CHAT;
import static app.master.boostmaster.ui.RunningApps.GAME;
import static app.master.boostmaster.ui.RunningApps.MUSIC;
import static app.master.boostmaster.ui.RunningApps.pid;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import app.master.boostmaster.TestHost;
import app.master.boostmaster.data.SettingsManager;
import master.app.libcleaner.utils.ShadowProcessMemory;
import master.app.libcleaner.utils.SysInfoUtils;
import master.boost.app.res.main.R;

/**
 * The CPU cooler, from the app's start. SysInfoUtils reads the temperature from a sensor
 * file that the test writes in place of the device's thermal files. The screen shows one row of
 * the app list, so the cool-down must also stop the selected apps below it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class, qualifiers = "w320dp-h320dp")
public class CpuCoolJobTest {

    @Before
    public void setUp() {
        TestHost.reset();
    }

    @Test
    public void coolDownStopsSelectedAppsAndShowsResult() throws Exception {
        // The file holds thousandths of a degree: 45000 reads as 45.0 °C.
        File sensor = File.createTempFile("thermal_zone", null);
        Files.write(sensor.toPath(), "45000\n".getBytes(StandardCharsets.UTF_8));
        // Replaces the private list of thermal file paths with this one file.
        ReflectionHelpers.setField(SysInfoUtils.getInstance(), "tempFilePathArray", new String[]{sensor.getPath()});
        Application app = RuntimeEnvironment.getApplication();
        RunningApps.install();
        RunningApps.run(GAME, CHAT, MUSIC);
        // MUSIC is ignored, so its row starts unchecked and it survives the cool-down.
        SettingsManager.getInstance().setIgnoredPackages(Collections.singleton(MUSIC));
        SettingsManager.getInstance().setCelsius(true);
        ActivityController<MainActivity> main = TestHost.dashboard();
        View dashboard = main.get().findViewById(R.id.main_page_junk_size);

        main.get().findViewById(R.id.cpu_cooler_button).performClick();
        ActivityController<CpuCoolActivity> cooler = Robolectric.buildActivity(CpuCoolActivity.class,
                next(main.get(), CpuCoolActivity.class)).setup();
        CpuCoolActivity cool = cooler.get();
        View button = cool.findViewById(R.id.cool_down_button);
        // waitUntil reports whether the condition came true; the button only enables once the list
        // has loaded.
        assertTrue("list loaded", TestHost.waitUntil(button::isEnabled));
        assertEquals(Arrays.asList(GAME + " 200.00MB true", CHAT + " 100.00MB true", MUSIC + " 50.00MB false"),
                RunningApps.rows((ListView) cool.findViewById(R.id.cpu_app_list)));
        assertEquals("°C", text(cool, R.id.cpu_temp_unit_value));
        assertEquals(45.0, Double.parseDouble(text(cool, R.id.cpu_temp_value)), 0.01);

        // the user picks Fahrenheit in the settings and comes back
        SettingsManager.getInstance().setCelsius(false);
        // Pausing and resuming picks up the new unit: 45 × 9/5 + 32 = 113 °F.
        cooler.pause().resume();
        assertEquals("°F", text(cool, R.id.cpu_temp_unit_value));
        assertEquals(113.0, Double.parseDouble(text(cool, R.id.cpu_temp_value)), 0.01);

        // The click kills the checked apps, including CHAT below the one visible row, and stores
        // the count, the time and the temperature before the cool-down.
        button.performClick();
        assertTrue(ShadowProcess.wasKilled(pid(GAME)));
        assertTrue(ShadowProcess.wasKilled(pid(CHAT)));
        assertFalse(ShadowProcess.wasKilled(pid(MUSIC)));
        assertEquals(1, SettingsManager.getInstance().getCoolCount());
        assertTrue(System.currentTimeMillis() - SettingsManager.getInstance().getLastCoolTime() < 60000);
        // The stored temperature stays in Celsius even though Fahrenheit is selected.
        assertEquals(45.0, SettingsManager.getInstance().getTempBeforeCool(), 0.01);
        Activity finish = Robolectric.buildActivity(CPUScanFinishActivity.class,
                next(cool, CPUScanFinishActivity.class)).setup().get();
        assertEquals("113.0 °F", text(finish, R.id.cpu_temp_text) + " " + text(finish, R.id.cpu_temp_unit));
        // The clean broadcast must have been sent; idling the main looper lets the dashboard
        // rebuild, so its junk-size view is a new object.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "master.app.boostmaster.clean".equals(sent.getAction())));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("dashboard rebuilt", dashboard, main.get().findViewById(R.id.main_page_junk_size));

        // reopened within five minutes (shortcut), 5 °C cooler: the result panel with the drop in
        // the chosen unit, and back opens OptimizeActivity
        Files.write(sensor.toPath(), "40000\n".getBytes(StandardCharsets.UTF_8));
        // The shortcut action, delivered to the running main activity, opens the cooler again
        // while the sensor reads 40 °C.
        main.newIntent(new Intent(app.getPackageName() + ".BOOST_CPUCOOL"));
        cool = Robolectric.buildActivity(CpuCoolActivity.class, next(main.get(), CpuCoolActivity.class)).setup().get();
        assertEquals(View.VISIBLE, cool.findViewById(R.id.cool_finish_layout).getVisibility());
        // The drop is 45 − 40 = 5 °C, shown as 5 × 9/5 = 9.0 °F without the 32 offset because it
        // is a difference.
        assertEquals("9.0 °F", text(cool, R.id.cool_down_temp) + " " + text(cool, R.id.cool_down_temp_unit));
        cool.onBackPressed();
        // Back from the result panel starts OptimizeActivity with the result interstitial key in
        // fullscreen_adkey and finishes the cooler.
        Intent optimize = next(cool, OptimizeActivity.class);
        assertEquals(cool.getResources().getInteger(R.integer.AD_COOL_RESULT_INTERSTITIAL),
                optimize.getIntExtra("fullscreen_adkey", -1));
        assertTrue(cool.isFinishing());
        Robolectric.buildActivity(OptimizeActivity.class, optimize).setup();

        // six minutes after the cool-down: no panel, and back just leaves
        SettingsManager.getInstance().setCoolTime(System.currentTimeMillis() - 6 * 60 * 1000);
        // With the cool time six minutes back, past the five-minute window, the panel stays
        // hidden.
        cool = TestHost.open(main.get(), R.id.cpu_cooler_button, CpuCoolActivity.class);
        assertEquals(View.GONE, cool.findViewById(R.id.cool_finish_layout).getVisibility());
        // Clears earlier starts so the null check below only sees what back starts.
        shadowOf(cool).clearNextStartedActivities();
        cool.onBackPressed();
        assertTrue(cool.isFinishing());
        assertNull(shadowOf(cool).getNextStartedActivity());
    }

    @Test
    public void openedFromNotificationCancelsIt() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification is posted under the id that the activity is expected to cancel when it is
        // started with from=notification.
        nm.notify(10086, new Notification.Builder(app).setSmallIcon(R.mipmap.ic_launcher).build());
        Robolectric.buildActivity(CpuCoolActivity.class,
                new Intent(app, CpuCoolActivity.class).putExtra("from", "notification")).setup();
        assertNull(shadowOf(nm).getNotification(10086));
    }
}
