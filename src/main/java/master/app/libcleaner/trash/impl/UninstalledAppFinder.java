/*
 * Finds leftover paths recorded for a package. It looks up the encoded package name in
 * TrashDatabase, then checks every recorded relative path under every storage root and returns an
 * UNINSTALLED_APP item for each combination that exists on disk. The database is opened and closed
 * within one call.
 */
package master.app.libcleaner.trash.impl;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import master.app.libcleaner.space.utils.Decode;
import master.app.libcleaner.trash.AppTrashItem;
import master.app.libcleaner.trash.FileUtils;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.impl.db.PackageRecord;
import master.app.libcleaner.trash.impl.db.TrashDatabase;

/**
 * Scan for files left behind by uninstalled packages
 */
public class UninstalledAppFinder {
    private final Context context;
    private final String packageName;
    private final String encodedPackageName;

    public UninstalledAppFinder(Context context, String packageName, String[] abis) {
        this.context = context;
        this.packageName = packageName;
        this.encodedPackageName = Decode.encode(this.packageName);
    }

    public List<AppTrashItem> findUninstalledAppTrash() {
        List<AppTrashItem> result = null;
        TrashDatabase db = new TrashDatabase(context, true);
        // Records are looked up by the encoded name computed in the constructor, and the database
        // is closed before any file checks.
        List<PackageRecord> packageDirs = db.queryByPackage(encodedPackageName);
        db.close();
        // Returns null when the package has no records or no storage paths are found; otherwise it
        // returns a list, which is empty if no recorded path exists under any root.
        if (packageDirs != null && !packageDirs.isEmpty()) {
            // labels holds the app name
            String appName = packageDirs.get(0).labels;
            result = new ArrayList<AppTrashItem>();
            String paths[] = FileUtils.getStoragePaths(context);
            if (paths == null || paths.length == 0) {
                return null;
            }
            for (PackageRecord packageDir : packageDirs) {
                for (String path : paths) {
                    // Every record is tried under every storage root, so two roots that both hold
                    // the same relative path yield two items, each sized by the record's size.
                    File f = new File(path, packageDir.paths);
                    if (f.exists()) {
                        AppTrashItem pi = new AppTrashItem();
                        pi.trashType = TrashType.UNINSTALLED_APP;
                        pi.appName = appName;
                        pi.filePath = f.getAbsolutePath();
                        pi.cleanSuggest = packageDir.size;
                        result.add(pi);
                    }
                }
            }
        }

        return result;
    }
}
