/*
 * Checks that rules saved through one TrashDatabase instance (second constructor argument false)
 * are read back through another (true) against a Robolectric application context. Each assertion
 * compares the space-joined pkg values that paths builds from a query result. The third argument
 * of queryTrashData picks between the two suggestion values.
 */
package master.app.libcleaner.trash.impl.db;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.master.boostmaster.TestHost;
import master.app.libcleaner.space.utils.Decode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The cache rules as the cloud stores them and the scanners read them: quick (suggestion 1) apart
 * from deep (0), only under folders present; a newer rule replaces the old.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashDatabaseTest {
    /**
     * Both the records and the installed list carry this encoded value, so the package filter
     * compares the same string on both sides.
     */
    private static final String CHAT = Decode.encode("com.example.chat");

    /**
     * Builds one rule for CHAT and puts the suggestion into recommand. The assertions below expect
     * 1 to come back from the query with false and 0 from the query with true.
     */
    private static ItemRecord cache(String path, int suggestion) {
        ItemRecord record = new ItemRecord();
        record.packageName = CHAT;
        record.path = path;
        record.recommand = suggestion;
        return record;
    }

    /**
     * Joins the pkg field of every returned item with single spaces, and trim drops the last
     * space. One item gives just its value, and an empty set gives "".
     */
    private static String paths(TrashDataSet set) {
        StringBuilder sb = new StringBuilder();
        for (ItemRecord item : set.items) {
            sb.append(item.pkg).append(' ');
        }
        return sb.toString().trim();
    }

    @Before
    public void setUp() {
        TestHost.reset();
    }

    @Test
    public void rulesSplitBySuggestionAndFolder() {
        Context context = RuntimeEnvironment.getApplication();
        TrashDatabase cloud = new TrashDatabase(context, false);
        // "other/x" has suggestion 1 but no listed folder, so neither query below should return
        // it.
        cloud.saveCacheRecords(Arrays.asList(cache("chat/cache", 1), cache("chat/media", 0), cache("other/x", 1)));

        // Only the encoded "Chat" folder is listed, and the test expects both "chat/..." rules to
        // pass this folder check.
        List<String> dirs = Collections.singletonList(Decode.encode("Chat"));
        List<String> installed = Collections.singletonList(CHAT);
        TrashDatabase scan = new TrashDatabase(context, true);
        // The query with false expects only the suggestion-1 rule, and the next one, with true,
        // expects only "chat/media".
        assertEquals("chat/cache", paths(scan.queryTrashData(dirs, installed, false)));
        assertEquals("chat/media", paths(scan.queryTrashData(dirs, installed, true)));
        scan.close();

        // a newer rule for the same package and path replaces the old one
        cloud.saveCacheRecords(Collections.singletonList(cache("chat/cache", 0)));
        // Saving "chat/cache" again with suggestion 0 must replace the suggestion-1 rule. If both
        // were kept, this quick query would still return "chat/cache" instead of "".
        assertEquals("", paths(new TrashDatabase(context, false).queryTrashData(dirs, installed, false)));
    }
}
