/*
 * Lists installed applications, asks StorageUtils for each one's cache size, and records an
 * APP_CACHE item for every app outside protectedPackages whose cache is non-zero. Progress is
 * reported once per app with its label, and the summed size is reported as the APP_CACHE total at
 * the end. The whole scan runs on the calling thread.
 */
package master.app.libcleaner.trash.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.List;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.StorageUtils;
import master.app.libcleaner.utils.StringUtils;

/**
 * 应用缓存扫描器
 *
 */
public class AppCacheScanner extends BaseTrashScanner {

    public AppCacheScanner(Context context, TrashHandler trashHandler) {
        super(context, trashHandler);
    }

    /**
     * 获取程序缓存大小
     */
    public static long getAppCacheSize(Context mContext, String packageName)
    {
        return StorageUtils.getAppCacheSize(mContext, packageName, true);
    }

    public static void clearAllAppCaches(Context mContext) {
        StorageUtils.clearAllAppCachesOneKey(mContext);
    }

    /**
     * Returns the summed cache size; on a stop request it returns the partial sum without
     * reporting the total.
     */
    private long doScan(int increaseProgress) {
        long startMs = System.currentTimeMillis();
        if (AppConfig.DEBUG) {
            startMs = System.currentTimeMillis();
            Logger.i("TrashScanner", "AppCacheScanner doScan begin increaseProgress=" + increaseProgress);
        }

        if (stopRequested) return 0;

        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> infos = pm.getInstalledApplications(0);
        long size = 0;
        int N = infos.size();
        // With no apps the loop sends no progress, so the full share is sent here.
        if (N == 0) {
            trashHandler.updateProgress(false, increaseProgress, null);
        }
        for (int i = 0; i < N; i++) {

            if (stopRequested) return size;
            ApplicationInfo info = infos.get(i);
            // Progress is sent before the protected check, so skipped and cache-free apps still
            // advance the bar.
            int percent = computeProgress(increaseProgress, i, N);
            String app = info.loadLabel(pm).toString();
            trashHandler.updateProgress(false, percent, app);
            // 跳过受保护的应用
            if (protectedPackages.contains(info.packageName))
                continue;

            long quotaSizeCache = getAppCacheSize(context,
                    info.packageName);

            if (quotaSizeCache == 0) continue;
            TrashItem appCacheItem = new TrashItem();
            appCacheItem.trashType = TrashType.APP_CACHE;
            appCacheItem.pkgName = info.packageName;
            appCacheItem.appName = StringUtils.trimAppName(info.loadLabel(pm).toString());
            // filePath is the app's sourceDir; the cache size itself came from StorageUtils, not
            // from files under this path.
            appCacheItem.filePath = info.sourceDir;
            appCacheItem.size = quotaSizeCache;
            if (stopRequested) return size;
            this.trashesData.putTrash(appCacheItem);
            size += quotaSizeCache;
            if (AppConfig.DEBUG) Logger.v("TrashScanner", "[trash_system_cache]" +
                    " appName:" + appCacheItem.appName +
                    "size:" + appCacheItem.size);
        }
        if (stopRequested) return size;
        trashHandler.onTrashTypeFinish(false, TrashType.APP_CACHE,
                size);
        if (AppConfig.DEBUG)
            Logger.i("TrashScanner", "AppCacheScanner doScan end " +
                    "time=" + (System.currentTimeMillis() - startMs));
        return size;
    }

    @Override
    public void scan(int increaseProgress) {
        // A second call is not refused while scanning; scanning is simply true for the length of
        // the synchronous doScan.
        startTrashType(getTrashType());
        scanning = true;
        doScan(increaseProgress);
        scanning = false;
    }

    public TrashType getTrashType() {
        return TrashType.APP_CACHE;
    }
}
