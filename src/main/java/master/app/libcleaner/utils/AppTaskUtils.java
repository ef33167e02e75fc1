/*
 * Static helpers for listing apps and for display: converting drawables to bitmaps, formatting
 * byte counts and converting dp to pixels. getAllApps collects non-system apps that have a
 * launcher activity and sorts them by label. getRunningApps finds running user apps either from
 * running services or by scanning /proc, sums memory per package and sorts by that memory.
 * formatFileSize relies on the byte constants, getSize and twodot. The two shared comparators set
 * the order of the returned lists.
 */
package master.app.libcleaner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.util.TypedValue;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.utils.models.AndroidAppProcess;
import master.app.libcleaner.utils.models.AppInfo;
import master.app.libcleaner.utils.models.AppNames;

public class AppTaskUtils {

    /**
     * Binary size units: each step multiplies by 1024, so MB is 1048576 bytes and GB is 1073741824
     * bytes.
     */
    public static final long B = 1;
    public static final long KB = B * 1024;
    public static final long MB = KB * 1024;
    public static final long GB = MB * 1024;

    private static final String TAG = "AppTaskUtils";

    /**
     * A BitmapDrawable's own bitmap is returned directly; any other drawable is rendered onto a
     * new ARGB_8888 bitmap of its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;
        if (drawable instanceof BitmapDrawable) {
            bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof PictureDrawable) {
            PictureDrawable picture = (PictureDrawable) drawable;
            // The PictureDrawable's recorded Picture is drawn onto a canvas sized to the
            // drawable's intrinsic width and height.
            bitmap = Bitmap.createBitmap(picture.getIntrinsicWidth(), picture.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawPicture(picture.getPicture());
        } else {
            // Drawables with no intrinsic size, reported as zero or negative, get a 1x1 bitmap
            // because Bitmap.createBitmap rejects non-positive dimensions.
            int width = drawable.getIntrinsicWidth() <= 0 ? 1 : drawable.getIntrinsicWidth(),
                    height = drawable.getIntrinsicHeight() <= 0 ? 1 : drawable.getIntrinsicHeight();
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // The bounds must cover the whole canvas; otherwise draw() renders into whatever
            // bounds the drawable already had.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Values under 1024 print as whole bytes, so 500 gives "500B". Larger values use the biggest
     * unit they reach, with two decimals: 1536 is 1.5 KB, which prints as "1.50KB".
     */
    public static String formatFileSize(long b) {
        StringBuilder buffer = new StringBuilder();
        double value = 0;
        String unit = "";

        if (b < KB) {
            buffer.append(b).append("B");
        } else {
            if (b < MB) {
                value = getSize(b, KB);
                unit = "KB";
            } else if (b < GB) {
                value = getSize(b, MB);
                unit = "MB";
            } else {
                value = getSize(b, GB);
                unit = "GB";
            }
            buffer.append(twodot(value)).append(unit);
        }
        return buffer.toString();
    }

    /**
     * Adds one entry per resolved launcher activity, so a package with several launcher activities
     * appears more than once.
     */
    public static List<AppInfo> getAllApps(Context context, PackageManager packageManager) {
        List<AppInfo> list_app = new ArrayList<>();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> raw_appinfos = packageManager.queryIntentActivities(i, 0);
        for (ResolveInfo e : raw_appinfos) {
            ApplicationInfo applicationInfo = e.activityInfo.applicationInfo;

            // Skip system apps and this app itself
            if (applicationInfo != null && (applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                    || applicationInfo.packageName.equals(context.getPackageName()))
                continue;

            AppInfo info = new AppInfo();

            info.appinfo = applicationInfo;
            // A null label becomes an empty string, so APPNAME_COMPARATOR always has a name to
            // compare.
            info.appname = applicationInfo.loadLabel(packageManager) == null ? "" : applicationInfo.loadLabel(packageManager).toString();

            list_app.add(info);
        }

        Collections.sort(list_app, APPNAME_COMPARATOR);

        return list_app;
    }

    /**
     * Prefers the installed package's label and falls back to the raw process name when the
     * package cannot be found.
     */
    public static String getName(Context context, AndroidAppProcess process) {
        String appName;
        try {
            appName = AppNames.getLabel(context.getPackageManager(), process.getPackageInfo(context, 0));
        } catch (PackageManager.NameNotFoundException e) {
            appName = process.name;
        }
        return appName;
    }

    /**
     * Both branches keep one AppInfo per package, holding the first pid and uid seen. Its mem is
     * then set to the sum over all of that package's services or processes.
     */
    public static List<AppInfo> getRunningApps(Context context) {
        Context appContext = context.getApplicationContext();
        List<AppInfo> list_app = new ArrayList<>();

        // On Android N and later the list is built from getRunningServices, capped at 100
        // services; earlier versions read /proc instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ActivityManager am = ((ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE));
            List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
            Map<String, Integer> memMap = new HashMap<>();

            for (ActivityManager.RunningServiceInfo serviceInfo : services) {
                AppInfo info = new AppInfo();

                info.packagename = serviceInfo.service.getPackageName();
                info.pid = serviceInfo.pid;
                info.uid = serviceInfo.uid;

                // Only user apps (uid >= 10000) that are not Google/Android packages or this app
                if (((info.uid >= 1000 && info.uid <= 9999)) || info.packagename == null
                        || info.uid < 10000
                        || info.packagename.contains("com.google")
                        || info.packagename.contains("com.android")
                        || info.packagename.startsWith("android")
                        || info.packagename.equals(appContext.getPackageName())
                        )
                    continue;

                int mem = MemoryUtils.getProcessMemUsage(appContext, info.pid);

                // A package seen again adds to its running total without a new list entry. For
                // example, two services of one package measuring 30 and 20 give a single entry
                // with mem 50.
                if (memMap.containsKey(info.packagename))
                    memMap.put(info.packagename, mem + memMap.get(info.packagename));
                else {
                    memMap.put(info.packagename, mem);
                    list_app.add(info);
                }
            }

            // Every listed package was put into memMap when it was added to the list, so this
            // lookup always finds a value to unbox.
            for (AppInfo e : list_app)
                e.mem = memMap.get(e.packagename);

        } else {
            // Each numeric directory under /proc is named after a pid; non-numeric entries fail
            // parsing and are skipped.
            File procDir = new File("/proc");
            File[] files = procDir.listFiles();

            final PackageManager pm = appContext.getPackageManager();

            Map<String, Integer> memMap = new HashMap<>();

            for (File file : files) {
                if (file.isDirectory()) {
                    int pid;
                    try {
                        pid = Integer.parseInt(file.getName());
                    } catch (NumberFormatException e) {
                        continue;
                    }
                    try {
                        AndroidAppProcess process = new AndroidAppProcess(pid);
                        // Besides the uid and package filters, this branch drops processes whose
                        // name contains a colon (an app's secondary processes) and packages that
                        // have no launch intent.
                        if (((process.uid >= 1000 && process.uid <= 9999)) || process.name.contains(":") || pm.getLaunchIntentForPackage(process.getPackageName()) == null || process.uid < 10000
                                || process.getPackageName().contains("com.google")
                                || process.getPackageName().contains("com.android")
                                || process.getPackageName().startsWith("android")
                                || process.getPackageName().equals(appContext.getPackageName())
                                )
                            continue;

                        AppInfo info = new AppInfo();

                        info.pid = pid;
                        info.packagename = process.getPackageName();
                        info.uid = process.uid;

                        int mem = MemoryUtils.getProcessMemUsage(appContext, process.pid);

                        if (memMap.containsKey(info.packagename))
                            memMap.put(info.packagename, mem + memMap.get(info.packagename));
                        else {
                            memMap.put(info.packagename, mem);
                            list_app.add(info);
                        }
                    } catch (AndroidAppProcess.NotAndroidAppProcessException e) {

                    } catch (IOException e) {
                        // Read failures are logged and that pid is skipped; processes rejected as
                        // non-app processes are skipped without a log.
                        Logger.e(TAG, String.format("Error reading from /proc/%d.", pid));
                    }
                }
            }

            for (AppInfo e : list_app)
                e.mem = memMap.get(e.packagename);
        }
        // Both branches end with the same ordering by summed memory.
        Collections.sort(list_app, MEM_COMPARATOR);

        return list_app;
    }

    /**
     * Plain division without rounding, e.g. getSize(1536, KB) is 1.5.
     */
    public static double getSize(long size, long unit) {
        return (double) size / unit;
    }

    /**
     * Creates f and any missing parent directories only when nothing exists at that path; an
     * existing file with that name is left alone and the mkdirs result is not checked.
     */
    public static void markDirs(File f) {
        if (!f.exists())
            f.mkdirs();
    }

    /**
     * Converts dp using the display density and rounds to the nearest pixel, e.g. 16dp at density
     * 2.0 gives 32.
     */
    public static int toPx(Context c, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, c.getResources().getDisplayMetrics()));
    }

    /**
     * Always prints two decimals, e.g. 1.5 becomes "1.50"; the default locale decides whether the
     * separator is a dot or a comma.
     */
    public static String twodot(double size) {
        return String.format("%.2f", size);
    }

    /**
     * Orders apps by label, ignoring case; the same object compares as 0 without its name being
     * read.
     */
    public static final Comparator<AppInfo> APPNAME_COMPARATOR = new Comparator<AppInfo>() {

        public int compare(AppInfo lhs, AppInfo rhs) {
            return compareNames(lhs, rhs);
        }

        public int compareNames(AppInfo lhs, AppInfo rhs) {
            return ((lhs == rhs) ? 0 : lhs.appname.compareToIgnoreCase(rhs.appname));
        }
    };

    /**
     * Compares the per-package mem totals that getRunningApps sums before sorting.
     */
    public static final Comparator<AppInfo> MEM_COMPARATOR = new Comparator<AppInfo>() {

        public int compare(AppInfo lhs, AppInfo rhs) {
            return compareMem(lhs, rhs);
        }

        public int compareMem(AppInfo lhs, AppInfo rhs) {
            // The entry with more mem is ordered first; equal mem compares as 0.
            return ((lhs == rhs) ? 0 : Integer.compare(rhs.mem, lhs.mem));
        }
    };
}
