/*
 * Builds the query parameters sent with each request: this app's package name, its version code
 * and the platform API level, each made by HttpUtils.toUrlParams and joined by "&".
 */
package master.app.libcleaner.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

public class CommonUtils {

    /**
     * 请求URL附加的通用参数：包名、版本号、系统版本
     */
    public static String getUrlSuffix(Context context) {
        // Stays 0 when the app cannot look itself up, so a suffix is always returned.
        int versionCode = 0;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return HttpUtils.toUrlParams("pkg", context.getPackageName())
                + "&" + HttpUtils.toUrlParams("vc", String.valueOf(versionCode))
                + "&" + HttpUtils.toUrlParams("sdk", String.valueOf(Build.VERSION.SDK_INT));
    }
}
