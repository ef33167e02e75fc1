/*
 * Drives the memory boost end to end: RunningApps installs three apps and reports them as running,
 * the dashboard opens the boost screen, and the test checks the listed rows, the kills, the freed
 * size and the refresh of the dashboard. The ignore setting must be stored before the boost screen
 * loads its list in the background, and every click waits for the boost button to be enabled,
 * which marks the end of that load. A second round enters through the boost shortcut with no
 * services running.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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

import app.master.boostmaster.TestHost;
import app.master.boostmaster.data.SettingsManager;
import master.app.libcleaner.utils.ShadowProcessMemory;
import master.boost.app.res.main.R;

/**
 * The memory boost, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class MemBoostJobTest {

    @Before
    public void setUp() {
        // SettingsManager is a singleton and RunningApps sets the host's services, so each test
        // starts from TestHost's reset.
        TestHost.reset();
    }

    @Test
    public void boostStopsSelectedAppsAndDashboardFollows() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RunningApps.install();
        RunningApps.run(GAME, CHAT, MUSIC);
        // The music app is ignored, so it is listed unchecked ("false") and must survive the
        // boost.
        SettingsManager.getInstance().setIgnoredPackages(Collections.singleton(MUSIC));
        ActivityController<MainActivity> main = TestHost.dashboard();
        View dashboard = main.get().findViewById(R.id.main_page_junk_size);

        MemBoostActivity boost = TestHost.open(main.get(), R.id.phone_boost_button, MemBoostActivity.class);
        View button = boost.findViewById(R.id.mem_boost_button);
        assertTrue("list loaded", TestHost.waitUntil(button::isEnabled));
        // Sizes come from RunningApps.KB: 204800 KB is 200.00MB, 102400 KB is 100.00MB and 51200
        // KB is 50.00MB.
        assertEquals(Arrays.asList(GAME + " 200.00MB true", CHAT + " 100.00MB true", MUSIC + " 50.00MB false"),
                RunningApps.rows((ListView) boost.findViewById(R.id.mem_boost_list)));
        // The total counts the ignored row too: 200 + 100 + 50 = 350.00MB.
        assertEquals("350.00MB", text(boost, R.id.mem_boost_size));
        View screen = boost.getWindow().getDecorView();
        // Draws the whole screen once into an offscreen bitmap, so the views' drawing code runs
        // before the boost.
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));

        button.performClick();
        assertTrue(ShadowProcess.wasKilled(pid(GAME)));
        assertTrue(ShadowProcess.wasKilled(pid(CHAT)));
        assertFalse(ShadowProcess.wasKilled(pid(MUSIC)));
        // Only the two checked apps were stopped, so 200 + 100 = 300.00MB is shown as freed.
        assertEquals("300.00MB", text(boost, R.id.mem_boost_size));
        assertEquals(boost.getString(R.string.mem_boost_freed), text(boost, R.id.mem_boost_desc));
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(sent -> "master.app.boostmaster.clean".equals(sent.getAction())));
        // Runs the work posted to the main thread; only then has the dashboard replaced its junk
        // size view.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame("dashboard rebuilt", dashboard, main.get().findViewById(R.id.main_page_junk_size));

        // with nothing running, the shortcut's boost frees nothing
        RunningApps.run();
        // The shortcut intent reaches the running dashboard, and next() takes the boost activity
        // it starts.
        main.newIntent(new Intent(app.getPackageName() + ".BOOST_MEMBOOST"));
        boost = Robolectric.buildActivity(MemBoostActivity.class, next(main.get(), MemBoostActivity.class))
                .setup().get();
        button = boost.findViewById(R.id.mem_boost_button);
        assertTrue("list loaded", TestHost.waitUntil(button::isEnabled));
        button.performClick();
        // With an empty service list nothing is freed and the size reads "0B".
        assertEquals("0B", text(boost, R.id.mem_boost_size));
    }
}
