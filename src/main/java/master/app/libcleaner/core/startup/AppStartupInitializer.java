/*
 * Two start-up steps. initCore prepares preferences and the app language; initServices registers
 * receivers at run time that forward package and connectivity broadcasts, unchanged, to the
 * singletons of PackageChangeManager and NetworkChangeManager. The receivers are registered on the
 * given context and are not unregistered in this class.
 */
package master.app.libcleaner.core.startup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import master.app.libcleaner.manager.PreferencesManager;
import master.app.libcleaner.receiver.NetworkChangeManager;
import master.app.libcleaner.receiver.PackageChangeManager;
import master.app.libcleaner.utils.LanguageHelper;

/**
 * Start-up steps run by AppConfig.onAppStart.
 */
public class AppStartupInitializer {

    /**
     * Preferences first: LanguageHelper reads them.
     */
    public static void initCore(Context context) {
        PreferencesManager.initializeInstance(context);
        LanguageHelper.doApplicationInit(context);
    }

    /**
     * Package installs, removals and updates go to PackageChangeManager, connectivity changes to
     * NetworkChangeManager.
     */
    public static void initServices(Context context) {
        IntentFilter packageFilter = new IntentFilter();
        packageFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        packageFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        // Package broadcasts carry a package: URI in their data, so without this scheme the filter
        // would match none of them.
        packageFilter.addDataScheme("package");
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Runs on the main thread, as receivers registered this way do by default, and
                // passes the whole intent on.
                PackageChangeManager.getsInstance().notifyPackageChange(context, intent);
            }
        }, packageFilter);

        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The connectivity receiver uses its own plain action filter, with no data scheme,
                // since connectivity broadcasts carry no data URI.
                NetworkChangeManager.getsInstance().onChange(intent);
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
