/*
 * Turns package install, removal and update broadcasts into calls on the trash modules and on
 * registered listeners. notifyPackageChange is the entry point: it parses the action, replacing
 * flag, uid and package name, notifies listeners of the matching event, then always runs
 * onPackageChange, which updates TrashesPubApi and invalidates TrashesDataCache. Listeners are
 * held through weak references in one list that also serves as the lock. A listener that has been
 * garbage-collected is dropped at the next dispatch, so it never has to unregister.
 */
package master.app.libcleaner.receiver;

import android.content.Context;
import android.content.Intent;

import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.space.TrashesPubApi;
import master.app.libcleaner.trash.TrashCloudManager;
import master.app.libcleaner.trash.TrashesDataCache;
import master.app.libcleaner.utils.Logger;

public class PackageChangeManager {
    private static final String TAG = "PackageChangeManager";
    private static PackageChangeManager sInstance;

    /**
     * Weak references keep this singleton from holding listeners alive; every read and write
     * synchronizes on this list.
     */
    private List<WeakReference<PackageListener>> mListeners = new ArrayList<WeakReference<PackageListener>>();

    private PackageChangeManager() {

    }

    public static PackageChangeManager getsInstance() {
        if (sInstance == null) {
            sInstance = new PackageChangeManager();
        }
        return sInstance;
    }

    /**
     * Each live listener's callback runs on the caller's thread while the list lock is held. The
     * logged count is the size before pruning. With [A, cleared, B], A is called at index 0, the
     * cleared entry is removed at index 1, and B shifts to index 1 and is called; 3 is logged.
     */
    private void notifyPackageAdded(Context context, String pkgName, int uid) {
        int listenerCount = 0;
        synchronized (mListeners) {
            listenerCount = mListeners.size();
            int i = 0;
            while (i < mListeners.size()) {
                PackageListener listener = mListeners.get(i).get();
                if (listener == null) {
                    // cleared reference: drop it and re-check the same index
                    mListeners.remove(i);
                    continue;
                }
                listener.onPackageAdded(context, pkgName, uid);
                i++;
            }
        }
        if (AppConfig.DEBUG) {
            Logger.d(TAG, "notify add: " + listenerCount);
        }
    }

    /**
     * Same walk and pruning as notifyPackageAdded, dispatching onPackageRemoved.
     */
    private void notifyPackageRemoved(Context context, String pkgName, int uid) {
        int listenerCount = 0;
        synchronized (mListeners) {
            listenerCount = mListeners.size();
            int i = 0;
            while (i < mListeners.size()) {
                PackageListener listener = mListeners.get(i).get();
                if (listener == null) {
                    mListeners.remove(i);
                    continue;
                }
                listener.onPackageRemoved(context, pkgName, uid);
                i++;
            }
        }
        if (AppConfig.DEBUG) {
            Logger.d(TAG, "notify remove: " + listenerCount);
        }
    }

    /**
     * Same walk and pruning as notifyPackageAdded, dispatching onPackageReplaced.
     */
    private void notifyPackageReplaced(Context context, String pkgName, int uid) {
        int listenerCount = 0;
        synchronized (mListeners) {
            listenerCount = mListeners.size();
            int i = 0;
            while (i < mListeners.size()) {
                PackageListener listener = mListeners.get(i).get();
                if (listener == null) {
                    mListeners.remove(i);
                    continue;
                }
                listener.onPackageReplaced(context, pkgName, uid);
                i++;
            }
        }
        if (AppConfig.DEBUG) {
            Logger.d(TAG, "notify replace: " + listenerCount);
        }
    }

    private void onPackageAdded(Context context, String pkgName, int uid) {
        // A fresh install takes the package off the ignore list before TrashesPubApi records it,
        // then marks the trash cache stale.
        TrashesPubApi.removeIgnorePackage(pkgName);
        TrashesPubApi.onPackageInstalled(context, pkgName);
        TrashesDataCache.getInstance().setCacheInvalid();
    }

    /**
     * 卸载APP
     */
    private static void onPackageRemoved(Context context, String pkgName, int uid) {
        TrashesPubApi.onPackageRemoved(context, pkgName);
    }

    /**
     * 更新并安装APP
     */
    private static void onPackageReplaced(Context context, String pkgName, int uid) {
        TrashesPubApi.onPackageInstalled(context, pkgName);
        TrashesDataCache.getInstance().setCacheInvalid();
    }

    public void notifyPackageChange(Context context, Intent intent) {
        String action = intent.getAction();
        // An app update arrives as removed and added intents with EXTRA_REPLACING true, followed
        // by a replaced intent. Skipping the replacing ones makes an update reach listeners once,
        // as a replace.
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        // Defaults to -1 when the intent carries no uid.
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        // The data string has the form package:<name>, so the scheme-specific part is the bare
        // package name.
        String pkgName = URI.create(intent.getDataString()).getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!replacing) {
                notifyPackageAdded(context, pkgName, uid);
                // Only a new install, not an update, passes true here; network changes pass false.
                TrashCloudManager.getInstance().onReceive(true);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!replacing) {
                notifyPackageRemoved(context, pkgName, uid);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            notifyPackageReplaced(context, pkgName, uid);
        }
        // Listeners are notified first; the internal trash bookkeeping follows for every intent,
        // including actions not matched above.
        onPackageChange(context, intent);
    }

    /**
     * Parses the intent fields again on its own, so it can be called directly without notifying
     * listeners.
     */
    public void onPackageChange(Context context, Intent intent) {
        String action = intent.getAction();
        boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
        int uid = intent.getIntExtra(Intent.EXTRA_UID, -1);
        String pkgName = URI.create(intent.getDataString()).getSchemeSpecificPart();
        if (AppConfig.DEBUG) {
            Logger.i(TAG, "onPackageChange action=" + action + ",replacing," + "pkgName=" + pkgName);
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (!replacing) {
                onPackageAdded(context, pkgName, uid);
            }
        } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            if (!replacing) {
                onPackageRemoved(context, pkgName, uid);
            }
        } else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            onPackageReplaced(context, pkgName, uid);
        }
        // Invalidates for every action, including unmatched ones, on top of the invalidation the
        // added and replaced handlers already performed.
        TrashesDataCache.getInstance().setCacheInvalid();
    }

    /**
     * A listener already present, compared by identity, is ignored, so registering twice cannot
     * cause duplicate callbacks.
     */
    public void registerListener(PackageListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                for (WeakReference<PackageListener> ref : mListeners) {
                    if (ref.get() == listener) {
                        return;
                    }
                }
                mListeners.add(new WeakReference<PackageListener>(listener));
            }
        } else {
            if (AppConfig.DEBUG) {
                Logger.w(TAG, "null listener not allowed");
            }
        }
    }

    /**
     * Removes only the first entry referring to this listener; cleared references are left for the
     * notify loops to prune.
     */
    public void unregisterListener(PackageListener listener) {
        if (listener != null) {
            synchronized (mListeners) {
                int count = mListeners.size();
                for (int i = 0; i < count; i++) {
                    if (mListeners.get(i).get() == listener) {
                        mListeners.remove(i);
                        break;
                    }
                }
            }
        } else {
            if (AppConfig.DEBUG) {
                Logger.w(TAG, "null listener not allowed");
            }
        }
    }

    /**
     * Callbacks receive the package name and uid parsed from the broadcast, with uid -1 when the
     * broadcast carried none, and run while the listener list is locked.
     */
    public interface PackageListener {
        void onPackageAdded(Context context, String pkgName, int uid);

        void onPackageRemoved(Context context, String pkgName, int uid);

        void onPackageReplaced(Context context, String pkgName, int uid);
    }
}
