/*
 * Measures the memory of running app processes and reports each remaining package as an APP_MEM
 * trash item whose size is that memory. scan announces the type, sets scanning and runs doScan.
 * doScan loads processes through ProcessLoader and drops packages cleaned within the last five
 * minutes or listed as protected. It then queries per-pid usage for processes that came back with
 * zero size and walks the list. Each item is either whitelisted or stored in the shared
 * trashesData, and progress increments over the walk add up to increaseProgress before
 * onTrashTypeFinish reports the summed size.
 */
package master.app.libcleaner.trash.impl;

import android.app.ActivityManager;
import android.content.Context;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.app.libcleaner.process.AppProcessInfo;
import master.app.libcleaner.process.loader.ProcessLoader;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.manager.PreferencesManager;
import master.app.libcleaner.space.TrashCleanWhiteManage;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.MemoryUtils;

/**
 * Scans the running app processes and reports their memory usage as trash
 */
public class AppMemScanner extends BaseTrashScanner {
    /**
     * Obtained once in the constructor and used both to list processes and to query per-pid
     * memory.
     */
    private final ActivityManager activityManager;

    public AppMemScanner(Context context, TrashHandler trashHandler) {
        super(context, trashHandler);
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    @SuppressWarnings("unchecked")
    private void doScan(int increaseProgress) {
        long startTime = System.currentTimeMillis();
        
        if (AppConfig.DEBUG) {
            startTime = System.currentTimeMillis();
            Logger.i("TrashScanner", "AppMemScanner doScan increaseProgress=" + increaseProgress);
        }

        // Checked before and after the process load and on every item of the final loop; returning
        // at any of these points sends neither progress nor a finish for this type.
        if (stopRequested) {
            return;
        }

        HashMap<String, AppProcessInfo> processes = new HashMap<String, AppProcessInfo>();
        List<AppProcessInfo> memTrash = ProcessLoader.getRunningProcesses(context, activityManager, processes, true, false, null);

        if (stopRequested) {
            return;
        }

        List<String> cleanPackageNames = null;

        List<AppProcessInfo> excludeList = new ArrayList<AppProcessInfo>();

        long lastCleanTime = PreferencesManager.getInstance().getLastMemTrashCleanTime(context);

        // 300000 ms is five minutes: packages from the last memory clean are excluded only while
        // that clean is this recent; otherwise cleanPackageNames stays null and only protected
        // packages are excluded.
        if (System.currentTimeMillis() - lastCleanTime < 300000L) {
            cleanPackageNames = PreferencesManager.getInstance().getLastMemTrashCleanPkgs(context);
        }

        for (AppProcessInfo process : memTrash) {
            // && binds tighter than ||, so this reads as (recently cleaned) or (protected), and a
            // protected package is excluded even when no recent clean list exists.
            if (cleanPackageNames != null && cleanPackageNames.contains(process.packageName) || protectedPackages.contains(process.packageName)) {
                excludeList.add(process);
            }
        }
        // skip recently cleaned and protected packages
        memTrash.removeAll(excludeList);

        List<AppProcessInfo> cachedProcesses = new ArrayList<AppProcessInfo>();
        int trashSize = memTrash.size();
        
        for (int i = 0; i < trashSize; i++) {
            AppProcessInfo processInfo = memTrash.get(i);
            // Only processes whose memSize is still 0 after loading are measured below; the others
            // keep the size ProcessLoader gave them.
            if (processInfo.memSize == 0) {
                cachedProcesses.add(memTrash.get(i));
            }
        }
        int cacheProcCount = cachedProcesses.size();
        // pid -> index
        SparseIntArray indexArray = new SparseIntArray(); 
        // pids
        List<Integer> cachedPids = new ArrayList<Integer>(cacheProcCount);
        for (int i = 0; i < cacheProcCount; i++) {
            List<Integer> pids = cachedProcesses.get(i).pids;
            int pidCount = pids.size();
            for (int j = 0; j < pidCount; j++) {
                // Maps every pid to its owner's index in cachedProcesses, so a process with
                // several pids collects all of them.
                indexArray.put(pids.get(j), i);
            }
            cachedPids.addAll(pids);
        }
        int[] pid = new int[cachedPids.size()];
        int pidlen = pid.length;
        for (int i = 0; i < pidlen; i++) {
            pid[i] = cachedPids.get(i);
        }
        // Results are matched by position: pidmemarray[i] is taken to belong to pid[i], whose
        // owning process is found through indexArray.
        int pidmemarray[] = MemoryUtils.getProcessMemUsage(activityManager, pid);
        for (int i = 0; i < pidmemarray.length; i++) {
            AppProcessInfo processInfo = cachedProcesses.get(indexArray.get(pid[i]));
            float ratio = processInfo.scaled ? 0.80110615F : 1.0f;
            // Per-pid values accumulate on the owner. Example: an unscaled process with pids 10
            // and 11 reporting 100 and 50 ends with memSize 150; for a scaled one each value is
            // multiplied by the ratio and truncated before it is added.
            processInfo.memSize = (int) (ratio * pidmemarray[i]) + processInfo.memSize;
        }
        long sum = 0;
        int processCount = memTrash.size();
        // report progress even when nothing was found
        if (processCount == 0) {
            trashHandler.updateProgress(false, increaseProgress, null);
        }

        for (int i = 0; i < processCount; i++) {
            // stop requested
            if (stopRequested) {
                return;
            }
            AppProcessInfo processInfo = memTrash.get(i);
            TrashItem killTrash = new KillPackageTrashItem();
            killTrash.trashType = TrashType.APP_MEM;
            killTrash.pkgName = processInfo.packageName;
            
            // Whitelisted packages are not stored and add nothing to sum, but they still advance
            // progress so the increments still total increaseProgress.
            if (TrashCleanWhiteManage.getInstance().isWhite(killTrash)) {
                if (AppConfig.DEBUG) {
                    Logger.v("TrashScanner", "isWhite item = " + killTrash);
                }
                int progress = computeProgress(increaseProgress, i, processCount);
                trashHandler.updateProgress(false, progress, processInfo.label);
            } else {
                killTrash.appName = processInfo.label;
                // memSize is multiplied by 1024, so a memSize of 150 becomes a size of 153600.
                killTrash.size = processInfo.memSize * 1024L;
                sum += killTrash.size;
                // Rechecked so that no item is stored once a stop arrives in the middle of the
                // loop.
                if (!stopRequested) {
                    trashesData.putTrash(killTrash);
                }

                int progress = computeProgress(increaseProgress, i, processCount);
                trashHandler.updateProgress(false, progress, processInfo.label);

                if (AppConfig.DEBUG) {
                    Logger.v("TrashScanner", "[trash_memory] appName:" + killTrash.appName + " size:" + killTrash.size);
                }
            }
        }

        trashHandler.onTrashTypeFinish(false, TrashType.APP_MEM, sum);
        if (AppConfig.DEBUG) {
            Logger.i("TrashScanner", "AppMemScanner doScan end time=" + (System.currentTimeMillis() - startTime));
        }
    }

    @Override
    public void scan(int increaseProgress) {
        // The type start is announced before doScan, so the handler sees it even when doScan
        // returns early on a stop.
        startTrashType(getTrashType());
        scanning = true;
        doScan(increaseProgress);
        scanning = false;
    }

    public TrashType getTrashType() {
        return TrashType.APP_MEM;
    }
}
