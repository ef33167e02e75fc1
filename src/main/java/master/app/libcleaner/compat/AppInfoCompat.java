/*
 * Holds lazily loaded, cached details about one installed package for listing and sorting. An
 * instance built from a PackageInfo is valid and keeps that info only through a weak reference.
 * When the reference has been collected, getPackage fetches the info again from AppManagerCompat,
 * and updateInfo refreshes the flags, enabled state, uid, system status and APK file. An instance
 * built from a name alone is invalid, and its getters return defaults or ask AppManagerCompat
 * directly. Icon and size can be computed on a new thread when a listener is given, and
 * onLocaleChange and onPackageUpdate drop cached values so they load again.
 */
package master.app.libcleaner.compat;

import android.annotation.TargetApi;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.Comparator;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.utils.StorageUtils;
import master.app.libcleaner.utils.StringUtils;

public class AppInfoCompat {
    /* Package UID */
    public int uid = -1;

    private int mFlag = 0;

    public static final int ENABLE_UNKNOWN = 0;
    public static final int ENABLE_DISABLE = -1;
    public static final int ENABLE_ENABLE = 1;
    private int mEnabled = ENABLE_UNKNOWN;

    /**
     * Written by the thread started in getSize and read by other threads, hence volatile. A value
     * of -1 means not yet loaded.
     */
    private volatile long mSize = -1;
    private long mInstallTime = -1;
    private long mUpdateTime = -1;

    public String pkgName;
    private String mLabel;
    public boolean isSystem;

    private boolean mIsValid = true;
    private File mApkFile;

    private WeakReference<Drawable> mIcon;
    private WeakReference<PackageInfo> mPackage;

    /**
     * Zero means not computed, so a package without signatures is checked again on every call.
     */
    private long mBaiduMd5 = 0;

    public static class NameComparator implements Comparator<AppInfoCompat> {
        private Collator mCollator = Collator.getInstance();

        @Override
        public int compare(AppInfoCompat lhs, AppInfoCompat rhs) {
            return mCollator.compare(lhs.getLabel(), rhs.getLabel());
        }
    }

    public static class SizeComparator implements Comparator<AppInfoCompat> {
        @Override
        public int compare(AppInfoCompat lhs, AppInfoCompat rhs) {
            // The arguments are swapped so larger packages sort first. getSize(null) loads any
            // missing size on the sorting thread.
            return Long.compare(rhs.getSize(null), lhs.getSize(null));
        }
    }

    public static interface InfoChangeListener {
        public void onChange(AppInfoCompat info);
    }

    AppInfoCompat(PackageInfo info) {
        pkgName = info.packageName;
        updateInfo(info);
    }

    AppInfoCompat(String app) {
        pkgName = app;
        // Invalid instances never load a PackageInfo, because init and getPackage return at once.
        mIsValid = false;
    }

    /**
     * Load the package info if it is not yet loaded.
     */
    private synchronized void init() {
        if (!mIsValid) {
            return;
        }
        if (mPackage == null) {
            getPackage();
        }
    }

    private Drawable loadIcon() {

        Drawable drawable = AppManagerCompat.getIcon(this);

        if (drawable != null) {
            mIcon = new WeakReference<Drawable>(drawable);
        }
        return drawable;
    }

    private long loadSize() {
        return StorageUtils.getAppTotalSize(AppApplication.getInstance(), pkgName);
    }

    private void notifyInfoChangeListener(InfoChangeListener listener) {
        if (listener != null) {
            listener.onChange(this);
        }
    }

    private void updateInfo(PackageInfo info) {
        synchronized (this) {
            // The info is held weakly and may be collected. getPackage then fetches it and calls
            // back into this method.
            mPackage = new WeakReference<PackageInfo>(info);
            mFlag = info.applicationInfo.flags;
            int setting = AppManagerCompat.getApplicationEnabledSetting(pkgName);
            // Default and explicitly enabled both count as enabled. Any other setting, such as
            // disabled by the user, counts as disabled.
            mEnabled = setting == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT
                    || setting == PackageManager.COMPONENT_ENABLED_STATE_ENABLED ? ENABLE_ENABLE : ENABLE_DISABLE;
            uid = info.applicationInfo.uid;
            // Updated system apps also count as system, so either flag sets isSystem.
            isSystem = ((mFlag & ApplicationInfo.FLAG_SYSTEM) == ApplicationInfo.FLAG_SYSTEM || (mFlag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
            if (info.applicationInfo.sourceDir != null) {
                mApkFile = new File(info.applicationInfo.sourceDir);
            } else {
                mApkFile = null;
            }
            // The install time is looked up only once. Resetting a value of 0 to -1 lets
            // getInstallTime retry. Because mPackage was just set, getPackage inside that call
            // returns this info without fetching again.
            if (mInstallTime <= 0) {
                mInstallTime = -1;
                getInstallTime();
            }
        }
    }

    public boolean isEnabled() {
        init();
        return mEnabled == ENABLE_ENABLE;
    }

    public int getFlag() {
        init();
        return mFlag;
    }

    public Drawable getIcon() {
        return getIcon(null);
    }

    /**
     * Get the icon, nonblocking, may not notify if already returned non null.
     */
    public Drawable getIcon(final InfoChangeListener listener) {
        Drawable ret = null;
        // For invalid instances the listener is notified before the synchronous lookup runs.
        if (!mIsValid) {
            notifyInfoChangeListener(listener);
            return AppManagerCompat.getIcon(this);
        }
        init();
        if (mIcon != null) {
            ret = mIcon.get();
        }
        if (ret != null) {
            // We already have a icon, no need to notify
            return ret;
        }
        // With no APK on disk there is nothing to load, so the listener is notified and null is
        // returned.
        if (mApkFile == null || !mApkFile.exists()) {
            notifyInfoChangeListener(listener);
            return ret;
        }

        // With a listener the call returns null at once and the icon loads on a new thread. A
        // later getIcon finds it through the weak reference unless it was collected.
        if (listener != null) {
            new Thread() {
                final public void run() {
                    loadIcon();
                    notifyInfoChangeListener(listener);
                    return;
                }
            }.start();
        } else {
            ret = loadIcon();
            notifyInfoChangeListener(listener);
        }

        return ret;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public long getInstallTime() {
        if (!mIsValid) {
            return 0;
        }
        // A negative value means not loaded. If the package cannot be fetched, the value stays -1
        // and the next call retries.
        if (mInstallTime < 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                init();
                // Before Gingerbread there is no firstInstallTime, so the APK's modification time
                // is used instead, or 0 when there is no file.
                mInstallTime = mApkFile == null ? 0 : mApkFile.lastModified();
            } else {
                PackageInfo info = getPackage();
                if (info != null) {
                    mInstallTime = info.firstInstallTime;
                }
            }
        }
        return mInstallTime;
    }

    public String getLabel() {
        if (!mIsValid) {
            return AppManagerCompat.getLabel(this);
        }
        init();
        // The label is cached and shared through AppManagerCompat.setLabel. The package-name
        // fallbacks are not cached, so they are retried on the next call.
        if (mLabel == null) {
            if (mApkFile == null || !mApkFile.exists()) {
                return pkgName;
            }
            PackageInfo packageInfo = getPackage();
            if (packageInfo == null) {
                return pkgName;
            }
            mLabel = StringUtils.trimAppName(packageInfo.applicationInfo.loadLabel(
                    AppApplication.getInstance().getPackageManager()).toString());
            AppManagerCompat.setLabel(pkgName, mLabel);
        }
        return mLabel;
    }

    public PackageInfo getPackage() {
        if (!mIsValid) {
            return null;
        }
        PackageInfo info = null;
        if (mPackage != null) {
            info = mPackage.get();
        }
        // Null means the weak reference was cleared or nothing was loaded yet. After a refetch,
        // updateInfo rewrites the derived fields.
        if (info == null) {
            info = AppManagerCompat.getInstance().fetchPackage(pkgName);
            if (info == null) {
                return null;
            }
            updateInfo(info);
        }
        return info;
    }

    public long getSignatureBaiduMd5() {
        if (mBaiduMd5 != 0) {
            return mBaiduMd5;
        }
        if (mBaiduMd5 == 0) {
            Signature[] sigs = getSignatures();
            if (sigs != null && sigs.length > 0) {
                mBaiduMd5 = AppSignatureUtils.computeSignatureBaiduMd5(sigs);
            }
        }
        return mBaiduMd5;
    }

    public Signature[] getSignatures() {
        PackageInfo info = getPackage();
        if (info == null) {
            return null;
        }
        // When the held info has no signatures, a new one is fetched and kept weakly without
        // calling updateInfo, so the other cached fields keep their values.
        if (info.signatures == null)
        {
            info = AppManagerCompat.getInstance().fetchPackage(pkgName);
            if (info == null) {
                    return null;
            } else {
                 mPackage = new WeakReference<PackageInfo>(info);
            }
        }
        return info.signatures;
    }

    /**
     * get the size of the package
     */
    public long getSize(final InfoChangeListener listener) {
        if (!mIsValid) {
            notifyInfoChangeListener(listener);
            return 0;
        }
        init();
        // Unlike getIcon, this notifies the listener even when the size is already cached.
        if (mSize >= 0) {
            notifyInfoChangeListener(listener);
            return mSize;
        } else {
            // The caller gets -1 back while the new thread computes the size. The thread stores
            // mSize before it notifies.
            if (listener != null) {
                new Thread() {
                    final public void run() {
                        mSize = loadSize();
                        notifyInfoChangeListener(listener);
                        return;
                    }
                }.start();
            } else {
                mSize = loadSize();
                notifyInfoChangeListener(listener);
            }

            return mSize;
        }
    }

    public String getSourceDir() {
        init();
        return mApkFile == null ? null : mApkFile.getAbsolutePath();
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public long getUpdateTime() {
        if (!mIsValid) {
            return 0;
        }
        if (mUpdateTime < 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
                init();
                // Uses the same fallback as the install time: the APK's modification time, or 0
                // when there is no file.
                mUpdateTime = mApkFile == null ? 0 : mApkFile.lastModified();
            } else {
                PackageInfo info = getPackage();
                if (info != null) {
                    mUpdateTime = info.lastUpdateTime;
                }
            }
        }
        return mUpdateTime;
    }

    public boolean isSystem() {
        return isSystem;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public void onLocaleChange() {
        mLabel = null;
    }

    public void onPackageUpdate() {
        // Clearing mPackage makes the next init reload. The install time, flags, uid and isSystem
        // keep their old values until then; the update time is read again.
        mPackage = null;
        mUpdateTime = -1;
        mIcon = null;
        mLabel = null;
        mSize = -1;
        mApkFile = null;
        // isEnabled calls init first, which reloads the package and sets this value again whenever
        // the package can be fetched.
        mEnabled = ENABLE_UNKNOWN;
    }
}
