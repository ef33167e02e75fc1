package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import android.text.Html;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import master.app.libcleaner.space.TrashesPubApi;
import master.app.libcleaner.space.utils.Decode;
import master.app.libcleaner.trash.ApkFileManager;
import master.app.libcleaner.trash.TrashManager;
import master.app.libcleaner.trash.impl.db.PackageRecord;
import master.app.libcleaner.trash.impl.db.TrashDatabase;
import master.app.libcleaner.utils.StringUtils;
import master.boost.app.res.main.R;

/**
 * Issue 8: package broadcasts, once the app has started, open TrashAppChangeDialog for the APK
 * files of a fresh install and for the folders an uninstalled app left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class AppChangeDialogJobTest {
    private static final List<String> MEDIA_FILES = new ArrayList<>();

    /** The host's media index: the files query answers with the paths in MEDIA_FILES. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : MEDIA_FILES) {
                if (path.endsWith(args[0])) {
                    cursor.addRow(new Object[] {path});
                }
            }
            return cursor;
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

    /** The app keeps these as process-wide singletons; each test runs a new Application. */
    @Before
    @After
    public void resetSingletons() {
        ReflectionHelpers.setStaticField(ApkFileManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(TrashManager.class, "sInstance", null);
        MEDIA_FILES.clear();
    }

    @Test
    public void packageChangesOpenTheLeftoverDialog() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(MainActivity.class, launcher).setup();
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary",
                sdcard, sdcard, "sdcard", true, false, true, false, false, 0, Process.myUserHandle(), null,
                null, Environment.MEDIA_MOUNTED));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        // Install: of two APK files of the package only the one of the installed version counts.
        File apk = file(sdcard, "Download/game.apk", 3000);
        File older = file(sdcard, "Download/game-old.apk", 5000);
        MEDIA_FILES.addAll(Arrays.asList(apk.getPath(), older.getPath()));
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), pkg("com.example.game", "2.1"));
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(older.getPath(), pkg("com.example.game", "2.0"));
        PackageInfo installed = pkg("com.example.game", "2.1");
        installed.applicationInfo.sourceDir = file(app.getCacheDir(), "base.apk", 3000).getPath();
        shadowOf(app.getPackageManager()).installPackage(installed);
        TrashAppChangeDialog dialog = dialogAfter(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        assertEquals(message(R.string.dialog_detail, "Game", 3000), text(dialog));
        dialog.findViewById(R.id.trash_clean_dialog_clean).performClick();
        assertTrue(dialog.isFinishing());
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), clean.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MainActivity.class, clean).setup().get());

        // Uninstall: the rules name two folders of the package, both on the storage.
        List<PackageRecord> rules = new ArrayList<>();
        for (String path : new String[] {"oldgame/cache", "oldgame/data"}) {
            PackageRecord rule = new PackageRecord();
            rule.packageName = Decode.encode("com.example.oldgame");
            rule.pkgName = "Old Game";
            rule.desc = path;
            rule.recommand = 1;
            rule.lid = 1;
            rules.add(rule);
        }
        new TrashDatabase(app, false).saveResidualRecords(rules);
        file(sdcard, "oldgame/cache/a.tmp", 1500);
        file(sdcard, "oldgame/data/b.dat", 2500);
        dialog = dialogAfter(Intent.ACTION_PACKAGE_REMOVED, "com.example.oldgame");
        assertEquals(message(R.string.trash_uninstall_files, "Old Game", 4000), text(dialog));
        dialog.findViewById(R.id.trash_clean_dialog_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Nothing left behind, or a removal the app itself asked to be left out: no dialog.
        assertNull(startedAfter(Intent.ACTION_PACKAGE_REMOVED, "com.example.none"));
        TrashesPubApi.addIgnorePackage("com.example.oldgame");
        assertNull(startedAfter(Intent.ACTION_PACKAGE_REMOVED, "com.example.oldgame"));
    }

    private TrashAppChangeDialog dialogAfter(String action, String pkg) throws InterruptedException {
        Intent started = startedAfter(action, pkg);
        assertNotNull(started);
        assertEquals(TrashAppChangeDialog.class.getName(),
                app.getPackageManager().resolveActivity(started, 0).activityInfo.name);
        return Robolectric.buildActivity(TrashAppChangeDialog.class, started).setup().get();
    }

    /** Sends the package broadcast and waits for the (unnamed) threads it starts. */
    private Intent startedAfter(String action, String pkg) throws InterruptedException {
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what was started before
        }
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(20000);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private String message(int format, String name, long size) {
        return Html.fromHtml(app.getString(format, name, StringUtils.formatBytes(size))).toString();
    }

    private static String text(TrashAppChangeDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.trash_clean_apk_msg)).getText().toString();
    }

    private static PackageInfo pkg(String name, String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = "Game";
        return info;
    }

    private static File file(File root, String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
        return file;
    }
}
