/*
 * Lets a test decide what process memory each pid reports. The method fills one Debug.MemoryInfo
 * per requested pid from the static PSS map.
 */
package master.app.libcleaner.utils;

import android.app.ActivityManager;
import android.os.Debug;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

/**
 * The host's per-process memory (Robolectric answers getProcessMemoryInfo with null): a test puts
 * the PSS in KB of each pid into PSS. Use with @Config(shadows = ShadowProcessMemory.class).
 */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

    /**
     * This map is static and keyed by pid, so entries stay from one test to the next unless a test
     * removes them.
     */
    public static final Map<Integer, Integer> PSS = new HashMap<>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // Results follow the order of pids, and a pid missing from PSS reports 0. The value goes
        // only into otherPss, and the other fields stay as the MemoryInfo constructor sets them.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = PSS.get(pids[i]);
            infos[i].otherPss = pss == null ? 0 : pss;
        }
        return infos;
    }
}
