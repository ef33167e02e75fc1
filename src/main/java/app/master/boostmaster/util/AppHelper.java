/*
 * Static helpers the screens share: the locale setup every activity runs before inflating, and two
 * builders that turn the library's app records into this app's AppInfo. getRunningApps fills pid
 * and memory and resolves a label. getAppInfos fills only the package, the name and the
 * ApplicationInfo, leaving pid and memorySize at 0.
 */
package app.master.boostmaster.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import app.master.boostmaster.model.AppInfo;
import master.app.libcleaner.utils.AppTaskUtils;
import master.app.libcleaner.utils.LanguageHelper;

public class AppHelper {

    public static void setupActivity(Activity activity) {
        // Only delegates to init, so both names give the same result.
        init(activity);
    }

    /**
     * Call before setContentView: applies the language chosen in the app.
     */
    public static void init(Activity activity) {
        LanguageHelper.updateLocaleInNoService(activity, LanguageHelper.getLocale(activity));
    }

    /**
     * Running user apps, largest memory first.
     */
    public static List<AppInfo> getRunningApps(Context context) {
        PackageManager pm = context.getPackageManager();
        List<AppInfo> apps = new ArrayList<>();
        // Entries keep the order AppTaskUtils.getRunningApps returns; no sorting happens here.
        for (master.app.libcleaner.utils.models.AppInfo running : AppTaskUtils.getRunningApps(context)) {
            AppInfo info = new AppInfo();
            info.packageName = running.packagename;
            info.pid = running.pid;
            info.memorySize = running.mem;
            // The package name is the fallback label if the lookup below fails.
            info.appName = running.packagename;
            try {
                info.appInfo = pm.getApplicationInfo(running.packagename, 0);
                info.appName = info.appInfo.loadLabel(pm).toString();
            } catch (PackageManager.NameNotFoundException e) {
            }
            apps.add(info);
        }
        return apps;
    }

    /**
     * Launchable user apps, by name.
     */
    public static List<AppInfo> getAppInfos(Context context, PackageManager packageManager) {
        List<AppInfo> apps = new ArrayList<>();
        for (master.app.libcleaner.utils.models.AppInfo launchable : AppTaskUtils.getAllApps(context, packageManager)) {
            AppInfo info = new AppInfo();
            info.appInfo = launchable.appinfo;
            info.packageName = launchable.appinfo.packageName;
            info.appName = launchable.appname;
            apps.add(info);
        }
        return apps;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        return AppTaskUtils.drawableToBitmap(drawable);
    }
}
