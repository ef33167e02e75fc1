package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.master.boostmaster.view.MainTopLayout;
import master.app.libcleaner.manager.PreferencesManager;
import master.app.libcleaner.space.TrashCleanItemInfo;
import master.app.libcleaner.space.TrashCleanWhiteApkItem;
import master.app.libcleaner.space.TrashCleanWhiteManage;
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
 * Issue 4: the junk button's screen scans the storage, shows the groups found and cleans the
 * checked ones.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class CleanJobTest {
    private static final String CACHED = "com.example.cached";
    private static final String RUNNING = "com.example.running";

    /** Holds the host's media index back until released, so the test sees the scan midway. */
    private static CountDownLatch mediaHeld = new CountDownLatch(0);

    /** The host's media index, empty: the image and video scans find nothing. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                mediaHeld.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return new MatrixCursor(projection);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private File sdcard;

    @Before
    public void setUp() throws Exception {
        // Process-wide singletons that an earlier test's Application may have loaded.
        ReflectionHelpers.setStaticField(TrashCleanWhiteManage.class, "trashCleanWhiteManage", null);
        ReflectionHelpers.setStaticField(WhiteListDatabase.class, "instance", null);
        PreferencesManager.getInstance().setLastMemTrashCleanTime(app, 0);
        sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary",
                sdcard, sdcard, "sdcard", true, false, true, false, false, 0, Process.myUserHandle(), null,
                null, Environment.MEDIA_MOUNTED));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    private File file(String path, long size) throws Exception {
        File file = new File(sdcard, path);
        file.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        raf.setLength(size);
        raf.close();
        return file;
    }

    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Runs the main looper until the header says the scan is over. */
    private static MainTopLayout scanned(CleanActivity clean) throws InterruptedException {
        MainTopLayout top = (MainTopLayout) clean.findViewById(R.id.clean_top_layout);
        String found = clean.getString(R.string.trash_found);
        for (int i = 0; i < 1000 && !found.equals(ReflectionHelpers.getField(top, "subText")); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(found, ReflectionHelpers.getField(top, "subText"));
        assertEquals(1.0f, (float) ReflectionHelpers.getField(top, "progressFraction"), 0f);
        return top;
    }

    /** "title size checked" per row. */
    private static List<String> rows(CleanActivity clean) {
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
        File log = file("app.log", 3000);
        File tmp = file("cache.tmp", 2000);
        File apk = file("old.apk", 5000);
        File kept = file("kept.apk", 7000);
        File empty = new File(sdcard, "EmptyDir");
        empty.mkdirs();
        File large = file("Movies/film.mkv", 11 * 1024 * 1024);
        File data = file("Android/data/com.example.cached/files/x.tmp", 100);
        TrashCleanItemInfo white = new TrashCleanWhiteApkItem();
        white.type = TrashCleanItemInfo.APK;
        white.path = kept.getAbsolutePath();
        WhiteListDatabase.getInstance().insert(white);
        install(CACHED);
        StorageStats stats = new StorageStats();
        stats.cacheBytes = 40960;
        shadowOf(app.getSystemService(StorageStatsManager.class)).addStorageStats(StorageManager.UUID_DEFAULT,
                CACHED, Process.myUserHandle(), stats);
        install(RUNNING);
        ActivityManager am = app.getSystemService(ActivityManager.class);
        shadowOf(am).setProcesses(Collections.singletonList(
                new ActivityManager.RunningAppProcessInfo(RUNNING, 4201, new String[]{RUNNING})));
        ShadowProcessMemory.PSS.put(4201, 2048);

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        main.findViewById(R.id.splash_start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.junk_clean_button).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CleanActivity.class.getName(), opened.getComponent().getClassName());

        mediaHeld = new CountDownLatch(1);
        CleanActivity clean = Robolectric.buildActivity(CleanActivity.class, opened).setup().get();
        MainTopLayout top = (MainTopLayout) clean.findViewById(R.id.clean_top_layout);
        // the quick pass is over, the deep pass waits for the media index
        for (int i = 0; i < 500 && (float) ReflectionHelpers.getField(top, "progressFraction") < 0.5f; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        float midway = ReflectionHelpers.getField(top, "progressFraction");
        assertTrue(String.valueOf(midway), midway >= 0.5f && midway < 1f);
        assertEquals(clean.getString(R.string.trash_scanning), ReflectionHelpers.getField(top, "subText"));
        assertFalse(clean.findViewById(R.id.clean_button).isEnabled());
        mediaHeld.countDown();
        scanned(clean);
        // 40 KB cache + 3000 + 2000 + 4096 (the folder) + 5000 + 2 MB memory + 11 MB
        assertEquals("13", ReflectionHelpers.getField(top, "numberText"));
        assertEquals("MB", ReflectionHelpers.getField(top, "unitText"));
        assertEquals(Arrays.asList("System cache 40KB true", "System junk 8.9KB true",
                "Useless APK files 4.9KB false", "Memory 2.0MB true", "Large files (over 10 MB) 11MB false"),
                rows(clean));

        // the user also checks the APK files, then cleans
        LinearLayout list = (LinearLayout) clean.findViewById(R.id.clean_rows);
        list.getChildAt(2).findViewById(R.id.clean_item_check).performClick();
        clean.findViewById(R.id.clean_button).performClick();
        TextView result = (TextView) clean.findViewById(R.id.clean_result_text);
        for (int i = 0; i < 500 && result.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("2.1MB freed", result.getText().toString());
        assertEquals(Collections.singletonList("Large files (over 10 MB) 11MB false"), rows(clean));
        assertFalse(log.exists() || tmp.exists() || apk.exists() || empty.exists());
        assertTrue(large.exists() && kept.exists() && data.exists());

        CleanActivity again = Robolectric.buildActivity(CleanActivity.class, opened).setup().get();
        scanned(again);
        List<String> rows = rows(again);
        assertTrue(rows.toString(), rows.contains("Large files (over 10 MB) 11MB false"));
        for (String row : rows) {
            // the killed app stays out of the memory group for five minutes
            assertFalse(row, row.startsWith("System junk") || row.startsWith("Useless APK") || row.startsWith("Memory"));
        }
    }

    @Test
    public void scanOfEmptyStorageEndsWithoutRows() throws Exception {
        CleanActivity clean = Robolectric.buildActivity(CleanActivity.class).setup().get();
        scanned(clean);
        assertEquals(Collections.emptyList(), rows(clean));
        assertFalse(clean.findViewById(R.id.clean_button).isEnabled());
    }
}
