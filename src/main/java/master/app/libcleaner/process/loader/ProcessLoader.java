/*
 * Turns ActivityManager's running process list into one AppProcessInfo per package. A process that
 * runs code of several packages is credited to each of them and marks them scaled. The processes
 * map doubles as a cache across calls: packages already in it are updated in place but not
 * returned again, so the returned list holds only packages new to the map.
 */
package master.app.libcleaner.process.loader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import master.app.libcleaner.process.AppProcessInfo;
import master.app.libcleaner.utils.StringUtils;

public class ProcessLoader {

    /**
     * The running app processes grouped by package, in the order first seen; each package is also
     * put into processes. memSize is left 0 for the caller to measure.
     *
     * @param skipSelf      leave out this app's own package
     * @param includeSystem keep system packages too
     * @param excluded      not used (every caller passes null)
     */
    public static List<AppProcessInfo> getRunningProcesses(Context context, ActivityManager am,
            HashMap<String, AppProcessInfo> processes, boolean skipSelf, boolean includeSystem,
            Set<String> excluded) {
        List<AppProcessInfo> result = new ArrayList<AppProcessInfo>();
        List<ActivityManager.RunningAppProcessInfo> running = am.getRunningAppProcesses();
        // ActivityManager returns null when there are no running processes; that yields an empty
        // list.
        if (running == null) {
            return result;
        }
        PackageManager pm = context.getPackageManager();
        for (ActivityManager.RunningAppProcessInfo process : running) {
            if (process.pkgList == null) {
                continue;
            }
            for (String pkg : process.pkgList) {
                // skipSelf compares against this app's own package name, for every process that
                // lists it.
                if (skipSelf && pkg.equals(context.getPackageName())) {
                    continue;
                }
                AppProcessInfo info = processes.get(pkg);
                if (info == null) {
                    ApplicationInfo appInfo;
                    try {
                        appInfo = pm.getApplicationInfo(pkg, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package the PackageManager cannot resolve is skipped without being
                        // recorded, so it is looked up again for the next process that lists it.
                        continue;
                    }
                    // The system filter applies only when a package is first met; one already in
                    // the map is updated whatever its flags.
                    if (!includeSystem && (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                        continue;
                    }
                    info = new AppProcessInfo();
                    info.packageName = pkg;
                    info.label = StringUtils.trimAppName(appInfo.loadLabel(pm).toString());
                    processes.put(pkg, info);
                    result.add(info);
                }
                if (!info.pids.contains(process.pid)) {
                    info.pids.add(process.pid);
                }
                // Or-assignment keeps scaled once set: a package seen first in its own process and
                // then in a shared one stays marked.
                info.scaled |= process.pkgList.length > 1;
            }
        }
        return result;
    }
}
