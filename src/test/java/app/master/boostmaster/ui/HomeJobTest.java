/*
 * Checks the main activity from launch: the splash with its policy text and start button, the
 * memory-use figure on the dashboard, its refresh after the clean broadcast, and the launcher
 * shortcuts read from the shortcuts XML. Memory is faked through the ActivityManager shadow and
 * ShadowProcessMemory's PSS map, which setMemory fills before the figure is loaded. Pressing start
 * records the first start in SettingsManager, and after that a new launch skips the splash.
 */
package app.master.boostmaster.ui;

import static app.master.boostmaster.TestHost.next;
import static app.master.boostmaster.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.view.View;

import app.master.boostmaster.TestHost;
import app.master.boostmaster.data.SettingsManager;

import java.util.ArrayList;
import java.util.List;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.utils.ShadowProcessMemory;
import master.boost.app.res.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.xmlpull.v1.XmlPullParser;

/**
 * The home screen from the app's start: splash, dashboard figure, shortcuts (each tool's job test opens
 * it from its dashboard button).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class HomeJobTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /**
     * What the system reports: total and available memory in KB, then running apps as pid, PSS KB.
     */
    private void setMemory(long totalKb, long availKb, int... pidAndPss) {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = totalKb * 1024;
        info.availMem = availKb * 1024;
        shadowOf(am).setMemoryInfo(info);
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (int i = 0; i < pidAndPss.length; i += 2) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            // The package name and the uid both take the offset i, so each entry is a separate
            // app.
            service.service = new ComponentName("com.example.app" + i, "com.example.Service");
            service.pid = pidAndPss[i];
            service.uid = 10100 + i;
            services.add(service);
            ShadowProcessMemory.PSS.put(pidAndPss[i], pidAndPss[i + 1]);
        }
        // Replaces the service list, so a later call drops the apps set by an earlier one.
        shadowOf(am).setServices(services);
    }

    /** Runs the main looper (and the count animation) until the background load shows the figure. */
    private static void waitForPercent(Activity activity, String expected) throws InterruptedException {
        // waitUntil's result is ignored, so the assertion that follows is what fails the test on a
        // timeout.
        TestHost.waitUntil(() -> expected.equals(text(activity, R.id.main_page_junk_size)));
        assertEquals(expected, text(activity, R.id.main_page_junk_size));
    }

    @Test
    public void launcherShowsSplashThenStartShowsMemoryUse() throws Exception {
        // The Robolectric application must be the library's AppApplication instance.
        assertSame(app, AppApplication.getInstance());
        // (1 500 000 used + 300 000 + 200 000 by apps) / 4 000 000 = 50 %, shown plus 2
        setMemory(4000000, 2500000, 101, 300000, 102, 200000);
        Intent launch = TestHost.launcher();
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.splash_policy_text).getVisibility());
        assertTrue(text(main, R.id.splash_policy_text).contains("Privacy Policy"));
        assertEquals("START", text(main, R.id.splash_start_button));
        // Back on the splash does not finish the activity.
        main.onBackPressed();
        assertFalse(main.isFinishing());

        main.findViewById(R.id.splash_start_button).performClick();
        // Start records the first start time, which is what makes the later launch skip the
        // splash.
        assertTrue(SettingsManager.getInstance().getFirstStartTime() > 0);
        waitForPercent(main, "52");

        // a finished boost broadcasts the refresh: (2 500 000 + 900 000) / 4 000 000 = 85 %
        setMemory(4000000, 1500000, 103, 900000);
        // This is the action the cooler broadcasts; 85 % is shown as 87.
        main.sendBroadcast(new Intent("master.app.boostmaster.clean"));
        waitForPercent(main, "87");
        main.onBackPressed();
        assertTrue(main.isFinishing());

        // A fresh launch after the first start shows no policy text.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, TestHost.launcher()).setup().get();
        assertEquals(View.GONE, again.findViewById(R.id.splash_policy_text).getVisibility());
    }

    @Test
    public void launcherShortcutsOpenToolsOverDashboard() throws Exception {
        // started with no action at all, as TrashAppChangeDialog starts it: the splash
        ActivityController<MainActivity> running =
                Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        // This controller stays alive through the loop below and is handed each shortcut through
        // newIntent.
        assertNotNull(running.get().findViewById(R.id.splash_start_button));

        List<Intent> shortcuts = new ArrayList<>();
        // Each intent tag becomes an Intent with its action and target class, read with the
        // Android namespace; the order of the tags must match the tools array.
        XmlResourceParser xml = app.getResources().getXml(R.xml.shortcuts);
        for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
            if (event == XmlPullParser.START_TAG && xml.getName().equals("intent")) {
                String ns = "http://schemas.android.com/apk/res/android";
                shortcuts.add(new Intent(xml.getAttributeValue(ns, "action")).setClassName(
                        xml.getAttributeValue(ns, "targetPackage"), xml.getAttributeValue(ns, "targetClass")));
            }
        }
        Class<?>[] tools = {CleanActivity.class, MemBoostActivity.class, CpuCoolActivity.class};
        // Exactly one shortcut per tool.
        assertEquals(tools.length, shortcuts.size());
        for (int i = 0; i < tools.length; i++) {
            // A fresh launch from a shortcut skips the splash, shows the dashboard and starts the
            // tool; next asserts the started class.
            MainActivity fresh = Robolectric.buildActivity(MainActivity.class, shortcuts.get(i)).setup().get();
            assertNull(fresh.findViewById(R.id.splash_start_button));
            assertNotNull(fresh.findViewById(R.id.main_page_junk_size));
            next(fresh, tools[i]);
            // The running activity, still on its splash, also opens the tool when it gets the
            // shortcut as a new intent.
            running.newIntent(shortcuts.get(i));
            next(running.get(), tools[i]);
        }
    }
}
