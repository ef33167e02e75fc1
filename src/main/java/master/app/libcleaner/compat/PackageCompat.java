/*
 * Reads install locations: the device-wide default from global settings, through the application's
 * content resolver, and the location a package's own manifest requests.
 */
package master.app.libcleaner.compat;

import android.content.pm.PackageInfo;
import android.provider.Settings;

import master.app.libcleaner.AppApplication;

public class PackageCompat {

    /**
     * The device's default install location (the global setting "default_install_location"; its
     * values 0 auto, 1 internal, 2 external equal PackageInfo's INSTALL_LOCATION_* values).
     */
    public static int getInstallLocation() {
        // Returns auto when the setting has never been written.
        return Settings.Global.getInt(AppApplication.getInstance().getContentResolver(),
                "default_install_location", PackageInfo.INSTALL_LOCATION_AUTO);
    }

    /**
     * The location the package's manifest asks for, -1 when it names none.
     */
    public static int packageInfo_installLocation(PackageInfo packageInfo) {
        return packageInfo.installLocation;
    }
}
