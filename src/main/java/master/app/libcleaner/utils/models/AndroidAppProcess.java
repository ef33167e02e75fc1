/*
 * Builds a running app process from the files in /proc. The name comes from cmdline, and the
 * constructor rejects any process whose name is not shaped like a package by throwing
 * NotAndroidAppProcessException, so callers walking the pids can skip it. The uid comes from the
 * status file. getPackageName strips a ":process" suffix so that the package manager can look the
 * app up.
 */
package master.app.libcleaner.utils.models;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * A process read from /proc/&lt;pid&gt;: its name (the package, or package:process) and uid.
 */
public class AndroidAppProcess {

    public final String name;
    public final int pid;
    public final int uid;

    public AndroidAppProcess(int pid) throws IOException, NotAndroidAppProcessException {
        this.pid = pid;
        this.name = readName(new File("/proc/" + pid + "/cmdline"));
        // App processes are named after their package; others (daemons, /system/bin/...) are not.
        if (!name.matches("^([A-Za-z]\\w*[.])+[A-Za-z]\\w*(:.+)?$")) {
            throw new NotAndroidAppProcessException(pid);
        }
        int id = -1;
        BufferedReader reader = new BufferedReader(new FileReader("/proc/" + pid + "/status"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.startsWith("Uid:")) {
                    // The line reads "Uid:" followed by the real, effective, saved and filesystem
                    // uids, and only the first, the real uid, is kept. Without such a line, uid
                    // stays -1.
                    id = Integer.parseInt(line.substring(4).trim().split("\\s+")[0]);
                    break;
                }
            }
        } finally {
            reader.close();
        }
        this.uid = id;
    }

    /**
     * cmdline holds the arguments separated by NUL; the first is the process name.
     */
    private static String readName(File file) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(file));
        try {
            String line = reader.readLine();
            return line == null ? "" : line.split("\0")[0].trim();
        } finally {
            reader.close();
        }
    }

    public String getPackageName() {
        // "com.example.app:remote" gives "com.example.app"; a name without a colon is returned
        // whole.
        return name.split(":")[0];
    }

    public PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(getPackageName(), flags);
    }

    public static class NotAndroidAppProcessException extends Exception {
        public NotAndroidAppProcessException(int pid) {
            super("The process " + pid + " does not belong to any application");
        }
    }
}
