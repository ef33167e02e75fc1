/*
 * A plain holder filled by AppHelper; appInfo stays null when the package lookup fails, and code
 * reading it must allow for that.
 */
package app.master.boostmaster.model;

import android.content.pm.ApplicationInfo;

/**
 * One app as the screens list it.
 */
public class AppInfo {
    public String packageName;
    public int pid;
    /**
     * In KB, the unit MemoryUtils gives.
     */
    public int memorySize;
    public ApplicationInfo appInfo;
    public String appName;
}
