/*
 * Checks, under Robolectric, what package broadcasts do once the main activity has been launched.
 * TestHost.dialogAfter sends a broadcast and returns the dialog it opened, and startedAfter
 * returns whatever activity was started next. The single test runs in three phases that share the
 * emulated storage, the package manager and the trash database, so their order matters. The
 * install phase comes first, then the uninstall phase, whose rules are saved before its broadcast.
 * The cases with no dialog come last, and the ignore list is set last of all so that the earlier
 * removal still opens a dialog.
 */
package app.master.boostmaster.ui;

import static app.master.boostmaster.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.Html;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.master.boostmaster.TestHost;
import master.app.libcleaner.space.TrashesPubApi;
import master.app.libcleaner.space.utils.Decode;
import master.app.libcleaner.trash.impl.db.PackageRecord;
import master.app.libcleaner.trash.impl.db.TrashDatabase;
import master.app.libcleaner.utils.StringUtils;
import master.boost.app.res.main.R;

/**
 * Package broadcasts, once the app has started, open TrashAppChangeDialog for the APK
 * files of a fresh install and for the folders an uninstalled app left behind.
 */
@RunWith(RobolectricTestRunner.class)
public class AppChangeDialogJobTest {
    /**
     * Robolectric's application, used for the package manager shadow, the cache directory and
     * string lookups.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Runs before each test, so every phase starts from TestHost's reset state; the steps
        // below add to shared lists such as MEDIA_FILES.
        TestHost.reset();
    }

    @Test
    public void packageChangesOpenTheLeftoverDialog() throws Exception {
        TestHost.storage();
        // The app is launched from the launcher intent before any broadcast is sent.
        Robolectric.buildActivity(MainActivity.class, TestHost.launcher()).setup();

        // Install: of two APK files of the package only the one of the installed version counts;
        // the name shown is the installed app's.
        File apk = TestHost.file("Download/game.apk", 3000);
        // The older archive is larger, so the expected 3000 in the message shows that only the 2.1
        // file, whose version matches the installed package, was counted.
        File older = TestHost.file("Download/game-old.apk", 5000);
        // Both paths go into TestHost's media list, so the version check is what has to reject the
        // older one.
        TestHost.MEDIA_FILES.addAll(Arrays.asList(apk.getPath(), older.getPath()));
        // Both archives report com.example.game and the label "Game file"; they differ only in
        // version.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), pkg("2.1", "Game file"));
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(older.getPath(), pkg("2.0", "Game file"));
        PackageInfo installed = pkg("2.1", "Game");
        installed.applicationInfo.sourceDir = TestHost.file(new File(app.getCacheDir(), "base.apk"), 3000).getPath();
        TestHost.install(installed);
        // The message must name the installed label "Game", not the archive label "Game file",
        // together with the 3000-byte size.
        TrashAppChangeDialog dialog = TestHost.dialogAfter(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
        assertEquals(message(R.string.dialog_detail, "Game", 3000), text(dialog, R.id.trash_clean_apk_msg));
        // Clean finishes the dialog and starts MainActivity, and that intent must set up into a
        // live activity.
        dialog.findViewById(R.id.trash_clean_dialog_clean).performClick();
        assertTrue(dialog.isFinishing());
        Intent clean = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), clean.getComponent().getClassName());
        assertNotNull(Robolectric.buildActivity(MainActivity.class, clean).setup().get());

        // Uninstall: the rules name two folders of the package, both on the storage.
        List<PackageRecord> rules = new ArrayList<>();
        // One residual rule per folder, both under the same encoded package and label, so the
        // removal message sums them: 1500 + 2500 = 4000 bytes.
        for (String path : new String[] {"oldgame/cache", "oldgame/data"}) {
            PackageRecord rule = new PackageRecord();
            rule.packageName = Decode.encode("com.example.oldgame");
            rule.pkgName = "Old Game";
            rule.desc = path;
            rule.recommand = 1;
            rule.lid = 1;
            rules.add(rule);
        }
        // The rules are stored before the files exist, but both are in place before the removal is
        // broadcast.
        new TrashDatabase(app, false).saveResidualRecords(rules);
        TestHost.file("oldgame/cache/a.tmp", 1500);
        TestHost.file("oldgame/data/b.dat", 2500);
        dialog = TestHost.dialogAfter(Intent.ACTION_PACKAGE_REMOVED, "com.example.oldgame");
        assertEquals(message(R.string.trash_uninstall_files, "Old Game", 4000), text(dialog, R.id.trash_clean_apk_msg));
        // Cancel finishes the dialog without starting anything, unlike Clean above.
        dialog.findViewById(R.id.trash_clean_dialog_cancel).performClick();
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());

        // No APK file of a new app, nothing left behind, or a removal the app itself asked to be
        // left out: no dialog.
        PackageInfo chat = TestHost.pkg("com.example.chat");
        // chat has no archive on storage, so its install opens nothing.
        chat.versionName = "1.0";
        TestHost.install(chat);
        assertNull(startedAfter(Intent.ACTION_PACKAGE_ADDED, "com.example.chat"));
        // No rules name com.example.none, so nothing is reported as left behind.
        assertNull(startedAfter(Intent.ACTION_PACKAGE_REMOVED, "com.example.none"));
        // This is the same package whose removal opened a dialog above, so this step has to come
        // after that one.
        TrashesPubApi.addIgnorePackage("com.example.oldgame");
        assertNull(startedAfter(Intent.ACTION_PACKAGE_REMOVED, "com.example.oldgame"));
    }

    /**
     * Wraps the name in a package: URI, as package broadcasts carry it; TestHost's wait may be
     * interrupted, which is why InterruptedException is declared.
     */
    private static Intent startedAfter(String action, String pkg) throws InterruptedException {
        return TestHost.startedAfter(new Intent(action, Uri.parse("package:" + pkg)));
    }

    /**
     * Rebuilds the expected dialog text from the format, the label and StringUtils' byte
     * formatting, then strips the HTML so it compares equal to the TextView's plain text.
     */
    private String message(int format, String name, long size) {
        return Html.fromHtml(app.getString(format, name, StringUtils.formatBytes(size))).toString();
    }

    /**
     * Every variant is com.example.game; only versionName and the non-localized label change,
     * which are what the install phase compares.
     */
    private static PackageInfo pkg(String version, String label) {
        PackageInfo info = TestHost.pkg("com.example.game");
        info.versionName = version;
        info.applicationInfo.nonLocalizedLabel = label;
        return info;
    }
}
