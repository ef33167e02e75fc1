/*
 * Reads system memory through AppApplication's ActivityManager on each call, with nothing cached.
 */
package app.master.boostmaster.util;

import android.app.ActivityManager;
import android.content.Context;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.utils.AppTaskUtils;

public class SystemMemoryHelper {

    /**
     * {used, total} in KB, from the system's memory info.
     */
    public static int[] getSystemMemory() {
        ActivityManager am = (ActivityManager) AppApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // Used is total minus available; both are divided by AppTaskUtils.KB before the cast to
        // int, the same unit AppInfo.memorySize uses.
        return new int[]{(int) ((memoryInfo.totalMem - memoryInfo.availMem) / AppTaskUtils.KB), (int) (memoryInfo.totalMem / AppTaskUtils.KB)};
    }
}
