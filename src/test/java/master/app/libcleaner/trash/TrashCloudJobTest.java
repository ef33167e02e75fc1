/*
 * Checks the trash rules taken from a local HTTPS server that serves the rules file. Each
 * connectivity change may start a pull, which sends the installed packages with their stored rule
 * dates, stores the rules that come back in TrashDatabase and records the time of the pull or of
 * its failure in TrashCloudPrefs. The junk scan then uses those rules for installed apps, and a
 * removed app's folder becomes a leftover. The steps run in order on shared prefs and database
 * state: a first pull, a removal, a pull a week later, a failed pull, and no network.
 */
package master.app.libcleaner.trash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.master.boostmaster.TestHost;
import app.master.boostmaster.ui.MainActivity;
import app.master.boostmaster.ui.TrashAppChangeDialog;
import master.app.libcleaner.space.TrashesPubApi;
import master.app.libcleaner.space.utils.Decode;
import master.app.libcleaner.stub.TrashRulesServer;
import master.app.libcleaner.trash.impl.db.TrashDatabase;

/**
 * Trash rules pulled from the (stand-in) cloud server on a connectivity change, stored in
 * the rules database and used by the following junk scan.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashCloudJobTest {
    /**
     * One day in milliseconds.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final String CHAT = "com.example.chat";
    private static final String PLAYER = "com.example.player";

    private Context context;
    private File sdcard;
    private File rules;

    @Before
    public void setUp() throws Exception {
        TestHost.reset();
        context = RuntimeEnvironment.getApplication();
        sdcard = TestHost.storage();
        // The server answers with this file's contents, so each step rewrites it before pulling.
        rules = File.createTempFile("trash-rules", ".json");
        TrashRulesServer server = new TrashRulesServer(rules);
        // Sends the app's HTTPS traffic to the local server through the proxy settings, at the
        // port that start(0) returns.
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.start(0)));
        // the host trusts the server's certificate
        HttpsURLConnection.setDefaultSSLSocketFactory(server.clientContext().getSocketFactory());
    }

    @After
    public void tearDown() throws Exception {
        // Puts back the default proxy and socket factory so later tests reach the network as
        // usual.
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(SSLContext.getDefault().getSocketFactory());
        rules.delete();
    }

    @Test
    public void pullsRulesThatTheScanUses() throws Exception {
        // Each rule gives inst_sugg, unin_sugg and utime: the player's own folder has only an
        // uninstall suggestion, so it is expected only after the player is removed.
        writeRules(pkg(CHAT, rule("examplechat/cache", 1, -1, 100)),
                pkg(PLAYER, rule("exampleplayer/thumbs", 1, -1, 100), rule("exampleplayer", -1, 1, 100)));
        TestHost.install(CHAT, PLAYER);
        for (String file : new String[] {"examplechat/cache/a.jpg", "examplechat/logs/b.log",
                "examplechat/thumbs/c.jpg", "exampleplayer/thumbs/d.jpg"}) {
            TestHost.file(file, 4096);
        }
        Robolectric.buildActivity(MainActivity.class, TestHost.launcher()).setup();

        // no pull for a week: a connectivity change asks for every installed package with date 0
        // and stores the date of what came back; right after it, the next change pulls nothing
        long before = System.currentTimeMillis();
        pull();
        // A pull stores the time it ran, so the stored time is no earlier than just before it.
        assertTrue(TrashCloudPrefs.getLastTime() >= before);
        // The stored date is the newest utime among the package's rules, 100 here.
        assertEquals(100, storedDate(CHAT));
        assertEquals(100, storedDate(PLAYER));
        assertNothingSent();
        Set<String> found = scan();
        assertTrue(found.toString(), found.contains(path("examplechat/cache")));
        // The player's folder is not offered while the player is installed.
        assertFalse(found.toString(), found.contains(path("exampleplayer")));

        // the player is removed: its folder is now a leftover, offered by the uninstall dialog
        shadowOf(context.getPackageManager()).deletePackage(PLAYER);
        TrashAppChangeDialog dialog = TestHost.dialogAfter(Intent.ACTION_PACKAGE_REMOVED, PLAYER);
        assertEquals(Collections.singletonList(path("exampleplayer")),
                dialog.getIntent().getStringArrayListExtra(TrashesPubApi.EXTRA_FILE_PATHS));
        assertTrue(scan().contains(path("exampleplayer")));

        // a week later the stored dates are sent; only the rule newer than 100 comes back (not the
        // thumbs one of 100), kept beside the old
        writeRules(pkg(CHAT, rule("examplechat/thumbs", 1, -1, 100), rule("examplechat/logs", 1, -1, 200)));
        // Backdates the last pull by eight days, past the week, so the next change pulls.
        TrashCloudPrefs.setLastTime(System.currentTimeMillis() - 8 * DAY);
        pull();
        // The newest utime, 200, is now stored; the cache rule from the first pull still applies.
        assertEquals(200, storedDate(CHAT));
        found = scan();
        assertTrue(found.toString(), found.contains(path("examplechat/logs")));
        assertTrue(found.toString(), found.contains(path("examplechat/cache")));
        assertFalse(found.toString(), found.contains(path("examplechat/thumbs")));

        // a server error stores the failure time, and no pull follows within two hours
        Files.write(rules.toPath(), "not json".getBytes(StandardCharsets.UTF_8));
        TrashCloudPrefs.setLastTime(System.currentTimeMillis() - 8 * DAY);
        long lastTime = TrashCloudPrefs.getLastTime();
        pull();
        // A failed pull leaves the last pull time unchanged and stores the failure time instead.
        assertEquals(lastTime, TrashCloudPrefs.getLastTime());
        assertTrue(TrashCloudPrefs.getLastFailedTime() > System.currentTimeMillis() - DAY);
        writeRules(pkg(CHAT, rule("examplechat/logs", 1, -1, 300)));
        // New rules wait on the server, but no pull is sent within two hours of the failure.
        assertNothingSent();

        // without network nothing is sent
        TrashCloudPrefs.setLastFailedTime(0);
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertNothingSent();
    }

    private static String pkg(String pkg, String... rules) {
        // Builds one package entry of the server's JSON from its rule strings.
        return "{\"pkg\":\"" + pkg + "\",\"app_name\":\"" + pkg + "\",\"path_info\":["
                + TextUtils.join(",", rules) + "]}";
    }

    private static String rule(String path, int inst, int unin, long utime) {
        return "{\"path\":\"" + path + "\",\"desc\":\"d\",\"inst_sugg\":" + inst
                + ",\"inst_desc\":\"i\",\"unin_sugg\":" + unin + ",\"unin_desc\":\"u\",\"lid\":1,\"utime\":"
                + utime + "}";
    }

    private void writeRules(String... pkgs) throws IOException {
        String json = "[" + TextUtils.join(",", pkgs) + "]";
        Files.write(rules.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    private String path(String relative) {
        return new File(sdcard, relative).getAbsolutePath();
    }

    /** A connectivity change; returns when the pull it started is over. */
    private void pull() throws InterruptedException {
        TestHost.startedAfter(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** The date of the package's newest rules, as the app stored it. */
    private long storedDate(String pkg) {
        // Rules are stored under the package name encoded with Decode.encode, so the lookup uses
        // the same key.
        return new TrashDatabase(context, false).getLastRequestDates(Collections.singletonList(Decode.encode(pkg)))
                .get(Decode.encode(pkg));
    }

    /** A connectivity change that pulls nothing: a pull would store a later time. */
    private void assertNothingSent() throws InterruptedException {
        long lastTime = TrashCloudPrefs.getLastTime();
        long lastFailedTime = TrashCloudPrefs.getLastFailedTime();
        // Waits so that any pull would store a strictly later time than the one read.
        Thread.sleep(2);
        pull();
        assertEquals(lastTime, TrashCloudPrefs.getLastTime());
        assertEquals(lastFailedTime, TrashCloudPrefs.getLastFailedTime());
    }

    /** Runs the junk scan as CleanActivity does and returns the paths of everything it found. */
    private Set<String> scan() throws InterruptedException {
        // A one-element array, so the anonymous listener can set the flag.
        final boolean[] done = new boolean[1];
        TrashHandler handler = TrashManager.getInstance(context).scan(new ScanEnd() {
            @Override
            public void onScanFinish() {
                done[0] = true;
            }
        }, false, false);
        assertTrue("scan finished", TestHost.waitUntil(() -> done[0]));
        Set<String> paths = new HashSet<String>();
        TrashesData data = handler.getTrashesData();
        // Collects paths from both the quick and deep results.
        for (List<TrashItem> items : data.getTrashQuick().values()) {
            for (TrashItem item : items) paths.add(item.filePath);
        }
        for (List<TrashItem> items : data.getTrashDeep().values()) {
            for (TrashItem item : items) paths.add(item.filePath);
        }
        return paths;
    }

    /**
     * Empty callbacks for every event but onScanFinish(), which each scan supplies.
     */
    private abstract static class ScanEnd implements ITrashScanListener {
        public void onScanStart() {}
        public void onScanStart(boolean isDeep) {}
        public void onScanTypeStart(TrashType type) {}
        public void onScanTypeFinish(boolean isDeep, TrashType type, long size) {}
        public void onScanStop(boolean isDeep) {}
        public void onProgressUpdate(boolean isDeep, String currentScanPath, int progress, long size) {}
        public void onScanFinish(boolean isDeep) {}
    }
}
