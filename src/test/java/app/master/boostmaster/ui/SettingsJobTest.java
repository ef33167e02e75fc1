/*
 * Walks the settings menu from the dashboard and checks that what it stores is used elsewhere. The
 * temperature test flips the unit and reminder switches, reopens the screen to see them kept and
 * reads the unit back from the CPU cooler. The ignore list test installs and runs the three
 * RunningApps packages, saves two apps as ignored, takes one off again with the back button and
 * then checks that the cooler and boost lists leave only the remaining one unselected. It also
 * checks that a recycled row keeps its newer app when a slow icon load for the older one finishes.
 * openMenu() must run first, since it sets main for the later screens.
 */
package app.master.boostmaster.ui;

import static app.master.boostmaster.TestHost.open;
import static app.master.boostmaster.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.master.boostmaster.TestHost;
import app.master.boostmaster.model.AppInfo;
import master.app.libcleaner.utils.ShadowProcessMemory;
import master.boost.app.res.main.R;

/**
 * The settings menu, reached from the dashboard, with the temperature unit screen and the
 * ignore list, and what the CPU cooler and the boost screen make of their settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class SettingsJobTest {
    private Application app;
    /**
     * Set by openMenu(); the cooler and boost screens are opened from it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestHost.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void temperatureScreenStoresUnitAndReminder() throws Exception {
        MenuActivity menu = openMenu();
        TempUnitActivity screen = open(menu, R.id.menu_temp_unit, TempUnitActivity.class);
        LinearLayout rows = (LinearLayout) screen.findViewById(R.id.setting_items);
        assertEquals(app.getString(R.string.celsius), title(rows, 0));
        // Row 0 is the unit switch, titled Celsius at first, and row 1 is the reminder, which
        // starts on.
        assertTrue(toggle(rows, 1).isChecked());

        toggle(rows, 0).performClick();              // the unit switch: Fahrenheit
        assertEquals(app.getString(R.string.fahrenheit), title(rows, 0));
        rows.getChildAt(1).performClick();           // a tap on the reminder row flips its switch
        assertFalse(toggle(rows, 1).isChecked());
        screen.findViewById(R.id.temp_unit_back_button).performClick();
        assertTrue(screen.isFinishing());

        // A new screen reads the stored values back: the unit switch off means Fahrenheit, and the
        // reminder stays off.
        rows = (LinearLayout) open(menu, R.id.menu_temp_unit, TempUnitActivity.class)
                .findViewById(R.id.setting_items);
        assertFalse(toggle(rows, 0).isChecked());
        assertEquals(app.getString(R.string.fahrenheit), title(rows, 0));
        assertFalse(toggle(rows, 1).isChecked());

        CpuCoolActivity cooler = open(main, R.id.cpu_cooler_button, CpuCoolActivity.class);
        // The cooler shows its temperature in the unit just stored.
        assertEquals(app.getString(R.string.fahrenheit), text(cooler, R.id.cpu_temp_unit_value));
    }

    @Test
    public void ignoreListIsKeptAndLeftUnselected() throws Exception {
        RunningApps.install();
        RunningApps.run(RunningApps.PACKAGES);
        // Gives each package a launcher activity; the ignore list is then expected to show all
        // three.
        for (String pkg : RunningApps.PACKAGES) {
            ComponentName activity = new ComponentName(pkg, pkg + ".Main");
            shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
        }
        // Rows are expected in this order, chat, game, music, which is sorted by package name.
        String[] byName = {RunningApps.CHAT, RunningApps.GAME, RunningApps.MUSIC};

        MenuActivity menu = openMenu();
        WhiteListActivity list = open(menu, R.id.menu_white_list, WhiteListActivity.class);
        ListView listView = loaded((ListView) list.findViewById(R.id.lv_whitelist), 3);
        for (int i = 0; i < 3; i++) {
            assertEquals(byName[i], ((AppInfo) listView.getAdapter().getItem(i)).appName);
            assertFalse(check(listView, i, R.id.cb_adding_ignored_app_checkbox).isChecked());
        }
        // a row shown for the chat app, whose icon is slow, and then for the game keeps the game
        CountDownLatch iconHeld = new CountDownLatch(1);
        AtomicBoolean iconDrawn = new AtomicBoolean();
        // The chat icon blocks in draw until the latch opens, then marks itself drawn.
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(RunningApps.CHAT, new ColorDrawable() {
            @Override
            public void draw(Canvas canvas) {
                try {
                    iconHeld.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
                iconDrawn.set(true);
            }
        });
        // Builds a row for chat (item 0), then reuses that same view for game (item 1), as a
        // scrolling list does.
        View row = listView.getAdapter().getView(0, null, listView);
        listView.getAdapter().getView(1, row, listView);
        TextView rowName = (TextView) row.findViewById(R.id.tv_adding_ignored_app_name);
        // The reused row must show the game before the chat icon is released.
        assertTrue(TestHost.waitUntil(() -> RunningApps.GAME.equals(rowName.getText().toString())));
        iconHeld.countDown();
        TestHost.waitUntil(iconDrawn::get);
        // Gives the icon work time to post its result before the main thread runs it; the name
        // must still be the game's.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RunningApps.GAME, rowName.getText().toString());
        // Checks chat and game, and OK saves them as ignored.
        check(listView, 0, R.id.cb_adding_ignored_app_checkbox).performClick();
        check(listView, 1, R.id.cb_adding_ignored_app_checkbox).performClick();
        list.findViewById(R.id.btn_ok).performClick();
        assertTrue(list.isFinishing());

        // reopened: the two are checked; the game is taken off again and back keeps that too
        list = open(menu, R.id.menu_white_list, WhiteListActivity.class);
        listView = loaded((ListView) list.findViewById(R.id.lv_whitelist), 3);
        // Chat and game come back checked, music not.
        boolean[] ignored = {true, true, false};
        for (int i = 0; i < 3; i++) {
            assertEquals(ignored[i], check(listView, i, R.id.cb_adding_ignored_app_checkbox).isChecked());
        }
        // Unchecks the game; back is expected to keep that too, which assertSelected then
        // confirms.
        check(listView, 1, R.id.cb_adding_ignored_app_checkbox).performClick();
        list.findViewById(R.id.btn_back).performClick();
        assertTrue(list.isFinishing());

        Activity cooler = open(main, R.id.cpu_cooler_button, CpuCoolActivity.class);
        assertSelected(loaded((ListView) cooler.findViewById(R.id.cpu_app_list), 3));
        Activity boost = open(main, R.id.phone_boost_button, MemBoostActivity.class);
        assertSelected(loaded((ListView) boost.findViewById(R.id.mem_boost_list), 3));
    }

    /** From the launcher: past the splash to the dashboard, then its settings button. */
    private MenuActivity openMenu() {
        main = TestHost.dashboard().get();
        return open(main, R.id.system_setting, MenuActivity.class);
    }

    /** Waits for the list's background load. */
    private static ListView loaded(ListView listView, int count) throws InterruptedException {
        // waitUntil's result is not checked; the assertion below fails with a message if the count
        // never arrived.
        TestHost.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() == count);
        assertEquals("rows loaded", count, listView.getAdapter().getCount());
        return listView;
    }

    private static CheckBox check(ListView listView, int row, int checkId) {
        // Builds a fresh row each time, so the checkbox shows the adapter's current state for that
        // row.
        return (CheckBox) listView.getAdapter().getView(row, null, listView).findViewById(checkId);
    }

    /** Every running app is selected but the chat app, the one left on the ignore list. */
    private static void assertSelected(ListView listView) {
        for (int i = 0; i < 3; i++) {
            AppInfo info = (AppInfo) listView.getAdapter().getItem(i);
            // The package name is the failure message; only the chat app should be unchecked.
            assertEquals(info.packageName, !info.packageName.equals(RunningApps.CHAT),
                    check(listView, i, R.id.app_check).isChecked());
        }
    }

    private static String title(LinearLayout rows, int row) {
        return ((TextView) rows.getChildAt(row).findViewById(R.id.toggle_setting_title)).getText().toString();
    }

    private static Switch toggle(LinearLayout rows, int row) {
        return (Switch) rows.getChildAt(row).findViewById(R.id.toggle_setting_switch);
    }
}
