/*
 * Holds one app's details as plain public fields, which the lister fills in directly.
 */
package master.app.libcleaner.utils.models;

import android.content.pm.ApplicationInfo;

/**
 * A running or launchable app as AppTaskUtils lists it; mem in KB.
 */
public class AppInfo {
    public ApplicationInfo appinfo;
    public String appname;
    public String packagename;
    public int pid;
    public int uid;
    public int mem;
}
