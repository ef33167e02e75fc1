/*
 * Reads how much memory processes use from ActivityManager.getProcessMemoryInfo, either for one
 * pid or for many in one call.
 */
package master.app.libcleaner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

public class MemoryUtils {

    /**
     * The process's total PSS in KB.
     */
    public static int getProcessMemUsage(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return getProcessMemUsage(am, new int[]{pid})[0];
    }

    /**
     * One total PSS in KB per pid, in the order given.
     */
    public static int[] getProcessMemUsage(ActivityManager am, int[] pids) {
        // The system returns one entry per pid in the same order, so index i here matches pids[i].
        Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(pids);
        int[] mems = new int[pids.length];
        for (int i = 0; i < pids.length; i++) {
            mems[i] = infos[i].getTotalPss();
        }
        return mems;
    }
}
