/*
 * Gives an installed app's display label, as the package manager loads it from the app's
 * resources.
 */
package master.app.libcleaner.utils.models;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class AppNames {

    public static String getLabel(PackageManager pm, PackageInfo packageInfo) {
        return packageInfo.applicationInfo.loadLabel(pm).toString();
    }
}
