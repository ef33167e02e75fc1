/*
 * Runs TrashHandler scans over files laid out in the test storage and records, through a listener,
 * which trash types finish with what size and which passes end. The Recorder owns one handler and
 * waits on a semaphore that only the final onScanFinish() releases, so each scan() call blocks
 * until both the quick and deep passes and the whole scan are over. The first test scans twice
 * with the same handler to show a rescan starts afresh, and the second shows that empty storage
 * still ends every pass at once.
 */
package master.app.libcleaner.trash;

import static app.master.boostmaster.TestHost.file;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.master.boostmaster.TestHost;

/**
 * FileScanner through TrashHandler: which files become which type, and that every type it was
 * given finishes, so both passes and the whole scan end.
 */
@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {

    @Before
    public void setUp() {
        TestHost.reset();
    }

    /**
     * The quick pass is given these five types, and LARGE_FILE is passed as the only deep type.
     */
    private static final TrashType[] FILE_TYPES = {TrashType.EMPTY_FOLDER, TrashType.LOG_FILE,
            TrashType.TEMP_FILE, TrashType.APK_FILE, TrashType.THUMBNAIL};

    /** Records the finished types and passes of a handler's scans. */
    private static class Recorder implements ITrashScanListener {
        final TrashHandler handler = new TrashHandler(FILE_TYPES, new TrashType[]{TrashType.LARGE_FILE});
        final Map<String, Long> finished = new TreeMap<>();
        /**
         * Synchronized, as callbacks may arrive from the scanner's threads.
         */
        final List<String> passes = Collections.synchronizedList(new ArrayList<String>());
        /**
         * Starts at zero; released only by the final onScanFinish(), so scan() waits for the whole
         * scan.
         */
        private final Semaphore done = new Semaphore(0);

        /** Scans with the handler and waits for the whole scan to end. */
        Recorder scan() throws InterruptedException {
            // Cleared so the second round records only its own scan.
            finished.clear();
            passes.clear();
            handler.scan(this, false, false);
            // Fails after 20 seconds instead of hanging if the scan never ends.
            assertTrue(done.tryAcquire(20, TimeUnit.SECONDS));
            return this;
        }

        public void onScanStart() {
        }

        public void onScanStart(boolean isDeep) {
        }

        public void onScanTypeStart(TrashType type) {
        }

        public void onScanTypeFinish(boolean isDeep, TrashType type, long size) {
            // asked while the file scanner still runs, as a clean of the deep pass asks
            handler.isScanning(true);
            // Keys read like "LOG_FILE quick" or "LARGE_FILE deep", with the size reported for
            // that type.
            finished.put(type + (isDeep ? " deep" : " quick"), size);
        }

        public void onScanStop(boolean isDeep) {
        }

        public void onProgressUpdate(boolean isDeep, String currentScanPath, int progress, long size) {
        }

        public void onScanFinish(boolean isDeep) {
            passes.add(isDeep ? "deep" : "quick");
        }

        public void onScanFinish() {
            passes.add("all");
            done.release();
        }
    }

    @Test
    public void filesAreFiledByTypeAndEveryTypeFinishes() throws Exception {
        File sdcard = TestHost.storage();
        file("a.log", 100);
        file("DCIM/.thumbnails/t1.jpg", 300);
        file("Download/x.apk", 400);
        file("Movies/big.mp4", 11 * 1024 * 1024);
        file("notes.txt", 50);
        // This log under Android/data is not counted: LOG_FILE quick expects only a.log's 100.
        file("Android/data/com.example/cache/c.log", 10);
        file("Android/obb/com.example/main.obb", 11 * 1024 * 1024);
        new File(sdcard, "Empty").mkdirs();
        // Only the Empty folder is expected as EMPTY_FOLDER's first item.
        new File(sdcard, "Android/data/com.example/files").mkdirs();

        Map<String, Long> expected = new TreeMap<>();
        expected.put("APK_FILE quick", 400L);
        expected.put("EMPTY_FOLDER quick", 4096L);
        expected.put("LARGE_FILE deep", 11L * 1024 * 1024);
        expected.put("LOG_FILE quick", 100L);
        // No temp files are laid out, but the type still finishes, with size 0.
        expected.put("TEMP_FILE quick", 0L);
        expected.put("THUMBNAIL quick", 300L);
        Recorder recorder = new Recorder();
        // a second scan with the same handler starts afresh and finds the same
        for (int round = 0; round < 2; round++) {
            recorder.scan();
            assertEquals(expected, recorder.finished);
            // Three passes: quick and deep in either order, then "all" last.
            assertEquals(3, recorder.passes.size());
            assertTrue(recorder.passes.containsAll(Arrays.asList("quick", "deep"))
                    && recorder.passes.get(2).equals("all"));
            TrashHandler handler = recorder.handler;
            assertEquals(100, handler.getProgress(false));

            TrashesData data = handler.getTrashesData();
            // The quick total is 400 + 4096 + 100 + 300 = 4896; the large file belongs to the deep
            // pass.
            assertEquals(400 + 4096 + 100 + 300, data.getSize(false));
            assertEquals(new File(sdcard, "Empty").getAbsolutePath(),
                    data.getTrashesByType(TrashType.EMPTY_FOLDER, false).get(0).filePath);
            assertEquals(1, data.getTrashesByType(TrashType.LOG_FILE, false).size());
            assertTrue(data.getTrashesByType(TrashType.APK_FILE, false).get(0) instanceof ApkTrashItem);
            UninstalledAppTrashItem large = (UninstalledAppTrashItem) data.getTrashesByType(TrashType.LARGE_FILE, true).get(0);
            // The large file's item carries the file name as its packageName and starts
            // unselected.
            assertEquals("big.mp4", large.packageName);
            assertEquals(3, large.type);
            assertFalse(large.isSelected);
        }
    }

    @Test
    public void fileTypesOnEmptyStorageFinishAtOnce() throws Exception {
        TestHost.storage();
        Recorder recorder = new Recorder().scan();
        // With no files no type reports a finish, and only the quick pass runs before "all".
        assertEquals(Collections.emptyMap(), recorder.finished);
        assertEquals(Arrays.asList("quick", "all"), recorder.passes);
    }
}
