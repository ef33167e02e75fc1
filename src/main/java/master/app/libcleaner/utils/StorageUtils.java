/*
 * Storage helpers: the external storage root and whether it is mounted, an installed package's
 * cache and total size, and a one-call request that the system free app caches. From API 26 sizes
 * come from StorageStatsManager. Below that they come from the hidden
 * PackageManager.getPackageSizeInfo, called by reflection, whose answer arrives on another thread
 * and is awaited with a latch. Every failure, whether of reflection, permission or timeout, is
 * logged only in debug builds and ends as a size of 0 or a silent no-op, so callers never see an
 * exception.
 */
package master.app.libcleaner.utils;

import android.annotation.TargetApi;
import android.app.usage.StorageStats;
import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import master.app.libcleaner.config.AppConfig;

public class StorageUtils {
    private static final String TAG = "StorageUtils";

    /**
     * Resolves name against the primary external storage root, for example "Download" to
     * <root>/Download; the folder is not created.
     */
    public static String getExternalStorageSubDirectory(String name) {
        return new File(Environment.getExternalStorageDirectory(), name).getAbsolutePath();
    }

    public static boolean externalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * The package's cache in bytes as the system reports it; 0 when it cannot be read. From API 26
     * the system gives one figure that already holds the external cache, below that the external
     * part is added when withExternal is set.
     */
    public static long getAppCacheSize(Context context, String pkgName, boolean withExternal) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStats stats = queryStats(context, pkgName);
            return stats == null ? 0 : stats.getCacheBytes();
        }
        PackageStats stats = queryPackageStats(context, pkgName);
        if (stats == null) {
            return 0;
        }
        // For example, 4096 bytes of internal cache and 8192 of external give 12288 with
        // withExternal and 4096 without.
        return stats.cacheSize + (withExternal ? stats.externalCacheSize : 0);
    }

    /**
     * Code, data and cache of the package in bytes; 0 when it cannot be read.
     */
    public static long getAppTotalSize(Context context, String pkgName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StorageStats stats = queryStats(context, pkgName);
            // From API 26 the data bytes already include the cache, so code plus data covers all
            // three.
            return stats == null ? 0 : stats.getAppBytes() + stats.getDataBytes();
        }
        PackageStats stats = queryPackageStats(context, pkgName);
        if (stats == null) {
            return 0;
        }
        return stats.codeSize + stats.dataSize + stats.cacheSize + stats.externalCodeSize
                + stats.externalDataSize + stats.externalCacheSize;
    }

    /**
     * Asks the system to free all app caches at once (it trims caches until the requested free
     * space, here all of it, is reached).
     */
    public static void clearAllAppCachesOneKey(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // From API 23 the hidden method takes a volume id first, and null is passed for it.
            // Neither branch passes an observer, so nothing reports when or whether the freeing
            // finished.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Method m = pm.getClass().getMethod("freeStorageAndNotify", String.class, long.class,
                        IPackageDataObserver.class);
                m.invoke(pm, null, Long.MAX_VALUE, null);
            } else {
                Method m = pm.getClass().getMethod("freeStorageAndNotify", long.class,
                        IPackageDataObserver.class);
                m.invoke(pm, Long.MAX_VALUE, null);
            }
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                Logger.w(TAG, "freeStorageAndNotify failed", e);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static StorageStats queryStats(Context context, String pkgName) {
        StorageStatsManager ssm = (StorageStatsManager) context.getSystemService(Context.STORAGE_STATS_SERVICE);
        try {
            // Looks only at the default internal volume and the current user. Missing usage access
            // or an unknown package throws, and that ends as null.
            return ssm.queryStatsForPackage(StorageManager.UUID_DEFAULT, pkgName,
                    Process.myUserHandle());
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                Logger.w(TAG, "queryStatsForPackage " + pkgName, e);
            }
            return null;
        }
    }

    /**
     * Below API 26 the sizes come from the hidden getPackageSizeInfo, which answers on a binder
     * thread; the answer is awaited for up to two seconds.
     */
    private static PackageStats queryPackageStats(Context context, String pkgName) {
        // A one-slot array, because the anonymous observer can only capture effectively final
        // locals but must hand back its result.
        final PackageStats[] result = new PackageStats[1];
        final CountDownLatch latch = new CountDownLatch(1);
        PackageManager pm = context.getPackageManager();
        try {
            Method m = pm.getClass().getMethod("getPackageSizeInfo", String.class,
                    IPackageStatsObserver.class);
            m.invoke(pm, pkgName, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                    if (succeeded) {
                        result[0] = stats;
                    }
                    // Counted down on failure too, so the wait ends as soon as the system answers
                    // either way.
                    latch.countDown();
                }
            });
            // If two seconds pass without an answer, the wait just ends, and null is returned
            // unless the answer came in the meantime.
            latch.await(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                Logger.w(TAG, "getPackageSizeInfo " + pkgName, e);
            }
        }
        return result[0];
    }
}
