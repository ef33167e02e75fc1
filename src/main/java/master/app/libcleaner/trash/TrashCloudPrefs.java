/*
 * Static accessors over the private preferences file "trash_cloud". It stores a last time, a last
 * failed time, a "pulled day" flag and a package counter. Writes use apply, which updates memory
 * at once and saves to disk in the background.
 */
package master.app.libcleaner.trash;

import android.content.Context;
import android.content.SharedPreferences;

import master.app.libcleaner.AppApplication;

public class TrashCloudPrefs {
    private static SharedPreferences prefs = null;
    
    private static Context appContext = null;
    
    /**
     * Created on the first call from any accessor. Android returns the same SharedPreferences
     * object for the same file name within a process.
     */
    public static SharedPreferences getPrefs() {
        if (prefs == null) {
            appContext = AppApplication.getInstance();
            prefs = appContext.getSharedPreferences("trash_cloud",
                    Context.MODE_PRIVATE);
        }
        return prefs;
    }
    
    public static void setLastTime(long time) {
        SharedPreferences prefs = getPrefs();
        prefs.edit().putLong("last_time", time).apply();
    }
    
    public static void setHasPulledDay(boolean result) {
        SharedPreferences prefs = getPrefs();
        prefs.edit().putBoolean("has_pull_day", result).apply();
    }
    
    public static long getLastTime() {
        SharedPreferences prefs = getPrefs();
        // Returns 0 when nothing was ever stored, as do getLastFailedTime and getPkgNum.
        return prefs.getLong("last_time", 0);
    }
    
    public static void setLastFailedTime(long time) {
        SharedPreferences prefs = getPrefs();
        prefs.edit().putLong("last_failed_time", time).apply();
    }
    
    public static boolean hasPulledDay() {
        SharedPreferences prefs = getPrefs();
        return prefs.getBoolean("has_pull_day", false);
    }
    
    public static int getPkgNum() {
        SharedPreferences prefs = getPrefs();
        return prefs.getInt("pkg_num", 0);
    }
    
    public static void resetPkgNum() {
        SharedPreferences prefs = getPrefs();
        prefs.edit().putInt("pkg_num", 0).apply();
    }
    
    /**
     * Reads the current value and writes it back plus one. apply updates the in-memory value at
     * once, so a following getPkgNum sees the new count.
     */
    public static void incrementPkgNum() {
        SharedPreferences prefs = getPrefs();
        int num = getPkgNum();
        prefs.edit().putInt("pkg_num", num + 1).apply();
    }
    
    public static long getLastFailedTime() {
        SharedPreferences prefs = getPrefs();
        return prefs.getLong("last_failed_time", 0);
    }
}
