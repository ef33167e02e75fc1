/*
 * Shared fixtures for the Robolectric tests. reset() clears the app's static singletons so they
 * are rebuilt for each test's Application, and the other methods set up inputs and drive screens.
 * storage() mounts a primary volume and registers MediaProvider, whose answers come from
 * MEDIA_FILES and can be held back with mediaHeld; file(), pkg() and install() place files and
 * packages. waitUntil() and startedAfter() let background threads finish while the main looper is
 * run by hand, and dashboard(), next(), open() and text() walk through the screens and read what
 * they show.
 */
package app.master.boostmaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.master.boostmaster.ui.MainActivity;
import app.master.boostmaster.ui.TrashAppChangeDialog;
import master.app.libcleaner.compat.AppManagerCompat;
import master.app.libcleaner.manager.PreferencesManager;
import master.app.libcleaner.receiver.PackageChangeManager;
import master.app.libcleaner.space.TrashCleanWhiteManage;
import master.app.libcleaner.space.TrashesPubApi;
import master.app.libcleaner.trash.ApkFileManager;
import master.app.libcleaner.trash.TrashCloudManager;
import master.app.libcleaner.trash.TrashCloudPrefs;
import master.app.libcleaner.trash.TrashManager;
import master.app.libcleaner.trash.image.ImageScanner;
import master.app.libcleaner.trash.impl.db.WhiteListDatabase;
import master.app.libcleaner.utils.ShadowProcessMemory;
import master.app.libcleaner.utils.SysInfoUtils;
import master.boost.app.res.main.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the test classes share. All classes run in one JVM: Robolectric makes a new Application for
 * each test, but the app's singletons live on in static fields, so every class calls reset() from
 * its @Before.
 */
public final class TestHost {
    /** The longest wait for background work. */
    private static final long WAIT_MS = 20000;

    /** Paths in the host's media index; a files query gets those ending in its argument. */
    public static final List<String> MEDIA_FILES = new ArrayList<>();
    /** Holds the media index's answers back until counted down; reset() releases it. */
    public static CountDownLatch mediaHeld = new CountDownLatch(0);

    /** The host's media index (see MEDIA_FILES, mediaHeld). */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            try {
                // A test holds the answers back by setting mediaHeld to a new CountDownLatch(1).
                // The initial latch of zero lets queries through at once, and after 20 s a held
                // query answers anyway.
                mediaHeld.await(WAIT_MS, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // The columns are whatever the caller asked for, and each row has one value, so the
            // projection must name exactly one column and the suffix must be passed as the first
            // selection argument.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : MEDIA_FILES) {
                // For example, with "/sdcard/DCIM/a.jpg" listed, an argument of "a.jpg" or ".jpg"
                // returns it.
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

    private TestHost() {
    }

    /** The app's singletons made anew for this test's Application, and the test inputs emptied. */
    public static void reset() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the static fields to null drops instances tied to an earlier test's Application.
        // PreferencesManager is the one made again right away.
        ReflectionHelpers.setStaticField(PreferencesManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PreferencesManager.class, "sPrefs", null);
        ReflectionHelpers.setStaticField(PreferencesManager.class, "sNowLanguageCountry", null);
        PreferencesManager.initializeInstance(app);
        ReflectionHelpers.setStaticField(TrashManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ApkFileManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(TrashCleanWhiteManage.class, "trashCleanWhiteManage", null);
        ReflectionHelpers.setStaticField(WhiteListDatabase.class, "instance", null);
        ReflectionHelpers.setStaticField(TrashCloudManager.class, "instance", null);
        ReflectionHelpers.setStaticField(TrashCloudPrefs.class, "prefs", null);
        ReflectionHelpers.setStaticField(TrashCloudPrefs.class, "appContext", null);
        ReflectionHelpers.setStaticField(AppManagerCompat.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PackageChangeManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(ImageScanner.class, "instance", null);
        // This set is emptied in place rather than replaced, so the same set object stays in the
        // field.
        ReflectionHelpers.<Set<?>>getStaticField(TrashesPubApi.class, "sIgnorePackages").clear();
        // SysInfoUtils gets a new instance from its private constructor instead of null.
        ReflectionHelpers.setStaticField(SysInfoUtils.class, "ourInstance",
                ReflectionHelpers.callConstructor(SysInfoUtils.class));
        ShadowProcessMemory.PSS.clear();
        MEDIA_FILES.clear();
        // Releases a query still held from an earlier test. A test that holds the index must put
        // in its new latch after reset().
        mediaHeld.countDown();
    }

    /** The mounted primary storage with the media index; returns its root. */
    public static File storage() {
        File sdcard = Environment.getExternalStorageDirectory();
        sdcard.mkdirs();
        // Registers the volume so that code listing the storage volumes finds a primary one.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolume("primary", sdcard, sdcard, "sdcard", true, false, true, false, false, 0,
                        Process.myUserHandle(), null, null, Environment.MEDIA_MOUNTED));
        // This also makes StorageUtils.externalStorageAvailable() return true.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // "media" is the MediaStore authority, so media queries go to MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        return sdcard;
    }

    /** A file of the given size (zeros) under the storage root. */
    public static File file(String path, long size) throws IOException {
        return file(new File(Environment.getExternalStorageDirectory(), path), size);
    }

    public static File file(File file, long size) throws IOException {
        file.getParentFile().mkdirs();
        RandomAccessFile raf = new RandomAccessFile(file, "rw");
        // setLength sizes the file without writing it byte by byte, and an existing file is cut or
        // grown to exactly size.
        raf.setLength(size);
        raf.close();
        return file;
    }

    /** A user app's package info, to install with install(PackageInfo). */
    public static PackageInfo pkg(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        // Only the package names are set, and the flags stay 0, so the app is not marked as a
        // system app.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    public static void install(PackageInfo info) {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void install(String... names) {
        for (String name : names) {
            install(pkg(name));
        }
    }

    /**
     * Runs the main looper, its clock along with real time, until done holds or 20 s have passed;
     * returns done.
     */
    public static boolean waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + WAIT_MS;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            // Sleeping lets background threads run in real time while idleFor moves the looper
            // clock on by the same 20 ms, so delayed messages fire about when they would on a
            // device.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        return done.getAsBoolean();
    }

    /** Sends the broadcast, waits for the (unnamed) threads it starts; the screen they started, or null. */
    public static Intent startedAfter(Intent broadcast) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        // Empties the queue of started screens so that the result belongs to this broadcast only.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // drop what was started before
        }
        // A snapshot of the live threads, so the ones the broadcast starts can be told apart.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        app.sendBroadcast(broadcast);
        // The broadcast reaches its receivers only when the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // "Thread-" is the default name of a thread created without one, and each such new
            // thread gets up to 20 s to end.
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(WAIT_MS);
            }
        }
        // Runs what those threads posted to the main thread, such as starting a screen.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    /** The TrashAppChangeDialog that the package broadcast opened. */
    public static TrashAppChangeDialog dialogAfter(String action, String pkg) throws InterruptedException {
        // For example, ACTION_PACKAGE_REMOVED with "com.example.a" sends the data
        // "package:com.example.a", in the same form the system uses.
        Intent started = startedAfter(new Intent(action, Uri.parse("package:" + pkg)));
        assertNotNull(started);
        // The started intent may name no class, so it is resolved to the activity that would
        // handle it.
        assertEquals(TrashAppChangeDialog.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(started, 0).activityInfo.name);
        return Robolectric.buildActivity(TrashAppChangeDialog.class, started).setup().get();
    }

    public static Intent launcher() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** From the launcher past the splash: the dashboard. */
    public static ActivityController<MainActivity> dashboard() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher()).setup();
        // The splash's start button leads to the dashboard, and idle() runs what the click posted.
        main.get().findViewById(R.id.splash_start_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** The next screen started, checked to be of the given class. */
    public static Intent next(Activity from, Class<?> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // getNextStartedActivity removes the intent it returns, so each call checks the next one.
        // The failure message is the intent, or "null" when nothing was started.
        assertTrue(String.valueOf(intent), intent != null
                && screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** Clicks the view and starts the screen that the click asked for. */
    public static <T extends Activity> T open(Activity from, int viewId, Class<T> screen) {
        from.findViewById(viewId).performClick();
        // The click only records the request, so the screen is built here from the recorded
        // intent.
        return Robolectric.buildActivity(screen, next(from, screen)).setup().get();
    }

    public static String text(Activity activity, int id) {
        // The id must belong to a TextView, or the cast fails.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
