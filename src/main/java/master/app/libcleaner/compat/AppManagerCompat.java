/*
 * Caches package information by package name and serves icons, labels and enabled state through
 * the running application's PackageManager. getAppInfo loads a package with its signatures on
 * first request and keeps the AppInfoCompat until a package broadcast for that name drops it, so
 * the next request reloads it. Labels live in a separate map that only setLabel changes and
 * package events leave alone. The singleton registers with PackageChangeManager when first
 * created, and each map is guarded by locking the map itself.
 */
package master.app.libcleaner.compat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.receiver.PackageChangeManager;

/**
 * One AppInfoCompat per installed package, kept until the package is added, replaced or removed
 * again (it listens to PackageChangeManager).
 */
public class AppManagerCompat implements PackageChangeManager.PackageListener {
    /**
     * Created lazily by the synchronized getInstance, so only one instance registers as a package
     * listener.
     */
    private static AppManagerCompat sInstance;

    /**
     * Guarded by its own monitor; entries are added by getAppInfo and removed by forget.
     */
    private final HashMap<String, AppInfoCompat> mApps = new HashMap<String, AppInfoCompat>();
    /**
     * Labels by package, also for packages whose info can no longer be loaded.
     */
    private final HashMap<String, String> mLabels = new HashMap<String, String>();

    private AppManagerCompat() {
        PackageChangeManager.getsInstance().registerListener(this);
    }

    public static synchronized AppManagerCompat getInstance() {
        if (sInstance == null) {
            sInstance = new AppManagerCompat();
        }
        return sInstance;
    }

    /**
     * Requires AppApplication.onCreate to have run, because getInstance returns null before that.
     */
    private static PackageManager pm() {
        return AppApplication.getInstance().getPackageManager();
    }

    public static AppInfoCompat getAppInfo(String pkgName) throws PackageManager.NameNotFoundException {
        AppManagerCompat mgr = getInstance();
        // Holding the lock across lookup, load and put means two threads asking for the same
        // uncached package load it only once.
        synchronized (mgr.mApps) {
            AppInfoCompat info = mgr.mApps.get(pkgName);
            if (info == null) {
                // A null name skips the lookup and fails the same way as an unknown package.
                PackageInfo pi = pkgName == null ? null : mgr.fetchPackage(pkgName);
                if (pi == null) {
                    throw new PackageManager.NameNotFoundException(pkgName);
                }
                info = new AppInfoCompat(pi);
                mgr.mApps.put(pkgName, info);
            }
            return info;
        }
    }

    /**
     * An installed package's info, or an invalid placeholder for one that is not installed.
     */
    public static AppInfoCompat getAppInfoNoFail(String pkgName) {
        try {
            return getAppInfo(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            // The placeholder is not cached, so each call for a missing package builds a new one
            // and a later install is picked up.
            return new AppInfoCompat(pkgName);
        }
    }

    public static ArrayList<AppInfoCompat> getAllApplications() {
        ArrayList<AppInfoCompat> apps = new ArrayList<AppInfoCompat>();
        // Flags 0: this list supplies only the names; getAppInfo returns the cached entry or
        // fetches each package again with signatures.
        List<PackageInfo> installed = pm().getInstalledPackages(0);
        for (PackageInfo pi : installed) {
            try {
                apps.add(getAppInfo(pi.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                // removed meanwhile
            }
        }
        return apps;
    }

    /**
     * Installed packages that are not system apps (nor updated system apps).
     */
    public static ArrayList<AppInfoCompat> getAllUserApplications() {
        ArrayList<AppInfoCompat> apps = new ArrayList<AppInfoCompat>();
        for (AppInfoCompat info : getAllApplications()) {
            if (!info.isSystem) {
                apps.add(info);
            }
        }
        return apps;
    }

    /**
     * The package's icon, or the system's default icon for a package that is not installed.
     */
    public static Drawable getIcon(AppInfoCompat info) {
        PackageInfo pi = info.getPackage();
        if (pi == null) {
            return pm().getDefaultActivityIcon();
        }
        // Loaded on every call; icons are not cached.
        return pi.applicationInfo.loadIcon(pm());
    }

    /**
     * The label stored by setLabel, else the package name.
     */
    public static String getLabel(AppInfoCompat info) {
        AppManagerCompat mgr = getInstance();
        synchronized (mgr.mLabels) {
            String label = mgr.mLabels.get(info.pkgName);
            return label == null ? info.pkgName : label;
        }
    }

    public static void setLabel(String pkgName, String label) {
        AppManagerCompat mgr = getInstance();
        synchronized (mgr.mLabels) {
            mgr.mLabels.put(pkgName, label);
        }
    }

    /**
     * PackageManager's enabled setting; DEFAULT for a package it does not know.
     */
    public static int getApplicationEnabledSetting(String pkgName) {
        try {
            // PackageManager throws IllegalArgumentException for a package it does not know, which
            // maps to the default state here.
            return pm().getApplicationEnabledSetting(pkgName);
        } catch (IllegalArgumentException e) {
            return PackageManager.COMPONENT_ENABLED_STATE_DEFAULT;
        }
    }

    /**
     * The installed package with its signatures, or null when it is not installed.
     */
    public PackageInfo fetchPackage(String pkgName) {
        try {
            // GET_SIGNATURES makes the cached PackageInfo carry the package's signatures.
            return pm().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void forget(String pkgName) {
        synchronized (mApps) {
            mApps.remove(pkgName);
        }
    }

    /**
     * Add, removal and replacement all drop the cached entry, so info is reloaded on the next
     * request; stored labels are kept.
     */
    @Override
    public void onPackageAdded(Context context, String pkgName, int uid) {
        forget(pkgName);
    }

    @Override
    public void onPackageRemoved(Context context, String pkgName, int uid) {
        forget(pkgName);
    }

    @Override
    public void onPackageReplaced(Context context, String pkgName, int uid) {
        forget(pkgName);
    }
}
