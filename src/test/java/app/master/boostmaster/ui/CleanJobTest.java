/*
 * Drives the junk-cleaning screen from the dashboard's junk button. Loose files, a whitelisted
 * APK, an app with cached data and a running process are set up first, then CleanActivity is built
 * from the intent the button started. The header's private fields are read by reflection, and each
 * row's title, size and checkbox are read from the view list. The scan runs a quick pass and then
 * a deep pass; TestHost.mediaHeld holds the deep pass back so the halfway state can be checked
 * before the latch is released. After cleaning, the test checks which files are gone and which
 * rows remain, and a second screen built from the same intent shows that an unchecked row keeps
 * its files.
 */
package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Intent;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import app.master.boostmaster.TestHost;
import app.master.boostmaster.view.MainTopLayout;
import master.app.libcleaner.manager.PreferencesManager;
import master.app.libcleaner.space.TrashCleanItemInfo;
import master.app.libcleaner.space.TrashCleanWhiteApkItem;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.impl.db.WhiteListDatabase;
import master.app.libcleaner.utils.ShadowProcessMemory;
import master.boost.app.res.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The junk button's screen scans the storage, shows the groups found and cleans the
 * checked ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class CleanJobTest {
    /**
     * CACHED is installed, has cache bytes and has an archive on storage; RUNNING is only seen as
     * a running process.
     */
    private static final String CACHED = "com.example.cached";
    private static final String RUNNING = "com.example.running";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Storage root set in setUp; EmptyDir is created directly under it.
     */
    private File sdcard;

    @Before
    public void setUp() {
        TestHost.reset();
        sdcard = TestHost.storage();
    }

    /** Runs the main looper until the header says the scan is over. */
    private static MainTopLayout scanned(CleanActivity clean) throws InterruptedException {
        // Polls the main looper until the private subText equals the "found" string. waitUntil's
        // result is ignored here, so the repeated assertion is what fails the test on a timeout,
        // and the progress fraction must then be exactly 1.
        MainTopLayout top = (MainTopLayout) clean.findViewById(R.id.clean_top_layout);
        String found = clean.getString(R.string.trash_found);
        TestHost.waitUntil(() -> found.equals(ReflectionHelpers.getField(top, "subText")));
        assertEquals(found, ReflectionHelpers.getField(top, "subText"));
        assertEquals(1.0f, (float) ReflectionHelpers.getField(top, "progressFraction"), 0f);
        return top;
    }

    /** "title size checked" per row. */
    private static List<String> rows(CleanActivity clean) {
        // Each child of clean_rows gives one string such as "System cache 40KB true"; with no
        // children the list is empty.
        LinearLayout list = (LinearLayout) clean.findViewById(R.id.clean_rows);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.clean_item_title)).getText() + " "
                    + ((TextView) row.findViewById(R.id.clean_item_size)).getText() + " "
                    + ((CheckBox) row.findViewById(R.id.clean_item_check)).isChecked());
        }
        return rows;
    }

    @Test
    public void junkButtonScansAndCleansTheCheckedGroups() throws Exception {
        File log = TestHost.file("app.log", 3000);
        File tmp = TestHost.file("cache.tmp", 2000);
        File apk = TestHost.file("old.apk", 5000);
        // an APK file of an installed package is selected by default, so its group is half-checked
        File installed = TestHost.file("cached.apk", 6000);
        // The archive info ties cached.apk to CACHED, which is installed below.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(installed.getPath(), TestHost.pkg(CACHED));
        // kept.apk is put on the whitelist below, so it stays out of the APK row and survives the
        // clean.
        File kept = TestHost.file("kept.apk", 7000);
        File empty = new File(sdcard, "EmptyDir");
        // The empty folder counts as junk at 4096 bytes: 3000 + 2000 + 4096 = 9096 bytes, shown as
        // the 8.9KB "System junk" row.
        empty.mkdirs();
        // 11 MB is over the 10 MB threshold in the row title, so the file is found, but its row
        // starts unchecked.
        File large = TestHost.file("Movies/film.mkv", 11 * 1024 * 1024);
        // A file in the installed package's Android/data folder; it is still there after the
        // clean.
        File data = TestHost.file("Android/data/com.example.cached/files/x.tmp", 100);
        TrashCleanItemInfo white = new TrashCleanWhiteApkItem();
        white.type = TrashCleanItemInfo.APK;
        white.path = kept.getAbsolutePath();
        white.size = 7000;
        WhiteListDatabase.getInstance().insert(white);
        // its size was counted when it was ignored
        PreferencesManager.getInstance().setTrashWhiteTotal(app, 7000);
        TestHost.install(CACHED, RUNNING);
        StorageStats stats = new StorageStats();
        // 40960 cache bytes for CACHED become the 40KB "System cache" row.
        stats.cacheBytes = 40960;
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT,
                CACHED, Process.myUserHandle(), stats);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(RUNNING, 4201, new String[]{RUNNING})));
        // A PSS of 2048 KB for pid 4201 becomes the 2.0MB memory row.
        ShadowProcessMemory.PSS.put(4201, 2048);

        MainActivity main = TestHost.dashboard().get();
        main.findViewById(R.id.junk_clean_button).performClick();
        // The intent the button started, checked to target CleanActivity; the second screen reuses
        // it.
        Intent opened = TestHost.next(main, CleanActivity.class);

        // The latch is set before the activity is built, so the deep pass blocks from its start
        // until countDown.
        TestHost.mediaHeld = new CountDownLatch(1);
        CleanActivity clean = Robolectric.buildActivity(CleanActivity.class, opened).setup().get();
        MainTopLayout top = (MainTopLayout) clean.findViewById(R.id.clean_top_layout);
        // the quick pass is over, the deep pass waits for the media index
        TestHost.waitUntil(() -> (float) ReflectionHelpers.getField(top, "progressFraction") >= 0.5f);
        // While the deep pass waits, the fraction stays at or above one half and below one, and
        // the clean button is disabled.
        float midway = ReflectionHelpers.getField(top, "progressFraction");
        assertTrue(String.valueOf(midway), midway >= 0.5f && midway < 1f);
        assertEquals(clean.getString(R.string.trash_scanning), ReflectionHelpers.getField(top, "subText"));
        assertFalse(clean.findViewById(R.id.clean_button).isEnabled());
        TestHost.mediaHeld.countDown();
        scanned(clean);
        // 40 KB cache + 3000 + 2000 + 4096 (the folder) + 5000 + 6000 + 2 MB memory + 11 MB
        assertEquals("13", ReflectionHelpers.getField(top, "numberText"));
        assertEquals("MB", ReflectionHelpers.getField(top, "unitText"));
        // APK row: 5000 + 6000 = 11000 bytes, about 11KB, with kept.apk left out; the large-file
        // row is the only one not checked.
        assertEquals(Arrays.asList("System cache 40KB true", "System junk 8.9KB true",
                "Useless APK files 11KB true", "Memory 2.0MB true", "Large files (over 10 MB) 11MB false"),
                rows(clean));

        clean.findViewById(R.id.clean_button).performClick();
        TextView result = (TextView) clean.findViewById(R.id.clean_result_text);
        TestHost.waitUntil(() -> result.getVisibility() == View.VISIBLE);
        // Freed: 40960 + 9096 + 6000 (only the installed package's APK) + 2097152 memory = 2153208
        // bytes, about 2.1 MB; old.apk stays, so the APK row was only partly cleaned.
        assertEquals("2.1MB freed", result.getText().toString());
        // nothing of the deep pass was checked, and the handler is not left cleaning
        assertFalse(((TrashHandler) ReflectionHelpers.getField(clean, "mHandler")).isCleanning());
        // loading the ignored items did not count them again
        assertEquals(7000, PreferencesManager.getInstance().getTrashWhiteTotal(app, 0));
        // Only rows with something left remain: old.apk's 5000 bytes, about 4.9KB and now
        // unchecked, and the large file.
        assertEquals(Arrays.asList("Useless APK files 4.9KB false", "Large files (over 10 MB) 11MB false"),
                rows(clean));
        // Gone: the junk files, the installed package's APK and the empty folder. Still there: the
        // other APK, the large file, the whitelisted APK and the app data file.
        assertFalse(log.exists() || tmp.exists() || installed.exists() || empty.exists());
        assertTrue(apk.exists() && large.exists() && kept.exists() && data.exists());

        // with the APK row unchecked, neither APK file goes
        TestHost.file(installed, 6000);
        CleanActivity again = Robolectric.buildActivity(CleanActivity.class, opened).setup().get();
        scanned(again);
        List<String> rows = rows(again);
        // the host's storage stats still report the cache; the killed app stays out of the memory
        // group for five minutes
        assertEquals(Arrays.asList("System cache 40KB true", "Useless APK files 11KB true",
                "Large files (over 10 MB) 11MB false"), rows);
        ((LinearLayout) again.findViewById(R.id.clean_rows)).getChildAt(1).findViewById(R.id.clean_item_check)
                .performClick();
        // Child 1 is the APK row, since the cache row is child 0; the click above unchecked it, so
        // neither APK file is deleted by this clean.
        again.findViewById(R.id.clean_button).performClick();
        TextView freed = (TextView) again.findViewById(R.id.clean_result_text);
        TestHost.waitUntil(() -> freed.getVisibility() == View.VISIBLE);
        assertTrue(apk.exists() && installed.exists());
    }

    @Test
    public void scanOfEmptyStorageEndsWithoutRows() throws Exception {
        // Built with no intent over empty storage, so the scan adds no rows and the clean button
        // stays disabled.
        CleanActivity clean = Robolectric.buildActivity(CleanActivity.class).setup().get();
        scanned(clean);
        assertEquals(Collections.emptyList(), rows(clean));
        assertFalse(clean.findViewById(R.id.clean_button).isEnabled());
    }
}
