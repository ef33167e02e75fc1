/*
 * Reacts to package install and removal by scanning for related files on a new background thread.
 * When any are found, it posts to the UI thread an ACTION_APPCHANGE Intent that starts an
 * activity, with the package, app label and file paths as extras. Installs look up APK files for
 * the package's version; removals look up files the uninstalled app left behind, unless the
 * package was added to the ignore set. Static helpers also test APK paths against skipped prefixes
 * and format a text listing of trash directories and their direct entries.
 */
package master.app.libcleaner.space;

import android.content.Context;
import android.content.Intent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import master.app.libcleaner.Constants;
import master.app.libcleaner.R;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.trash.ApkFileManager;
import master.app.libcleaner.trash.AppTrashItem;
import master.app.libcleaner.trash.TrashManager;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.PackageUtils;
import master.app.libcleaner.utils.StorageUtils;

public class TrashesPubApi {
    protected static final String TAG = "TrashesPubApi";

    /**
     * Extra keys read by whatever handles ACTION_APPCHANGE; EXTRA_FROM_INSTALL is true for
     * installs and false for removals.
     */
    public static final String EXTRA_FROM_INSTALL = "extra_from_install";
    public static final String EXTRA_PKG_NAME = "extra_pkg_name";
    public static final String EXTRA_APP_NAME = "extra_app_name";
    public static final String EXTRA_FILE_PATHS = "extra_file_paths";
    public static final String EXTRA_SUGGEST_CLEAN = "extra_suggest_clean";

    public static final String ACTION_APPCHANGE = "master.app.cleaner.ACTION_APPCHANGE";

    /**
     * Packages whose removal is not reported; onPackageRemoved reads this on the calling thread
     * before its scan thread starts.
     */
    private static HashSet<String> sIgnorePackages = new HashSet<String>();

    /**
     * Path prefixes under which APK files are skipped; skipApkFile matches them with a plain
     * startsWith.
     */
    private static final String[] APK_PATH_SKIPPED = {
            StorageUtils.getExternalStorageSubDirectory(".android_secure"),
            StorageUtils.getExternalStorageSubDirectory("OpenRecovery"),
            StorageUtils.getExternalStorageSubDirectory("TitaniumBackup"),
            Constants.APP_PATH + "systembackup/",
    };

    public static void onPackageInstalled(Context context, String pkgName) {
        if (AppConfig.DEBUG) {
			Logger.i(TAG, "begin onPackageInstalled pkgName=" + pkgName);
		}
        
        // A null package name does nothing; the version name is looked up because the APK query
        // takes the package and version together.
        if (pkgName != null) {
        	new Thread(new Runnable() {
				
				@Override
				public void run() {
					// query apk files
                    String verName = PackageUtils.getVersionName(context, pkgName);
                    ArrayList<String> paths = ApkFileManager.getInstance().queryApkFiles(pkgName, verName);
                    
                    if (AppConfig.DEBUG) {
            			Logger.i(TAG, "onPackageInstalled pathList=" + paths);
            		}
                     
                    // A null or empty result starts no activity.
                    if (paths != null && !paths.isEmpty()) {
                    	if (AppConfig.DEBUG) {
                			Logger.i(TAG, "onPackageInstalled pkgName=" + pkgName + ",path(0)=" + paths.get(0));
                		}
                    	
                        // notify ui about the found APK files
                        final String label = PackageUtils.getPkgLabel(pkgName);

                        ThreadPool.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent();
                                intent.setAction(ACTION_APPCHANGE);
                                // Needed because the activity is started from a plain Context
                                // rather than an Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra(EXTRA_FROM_INSTALL, true);
                                intent.putExtra(EXTRA_PKG_NAME, pkgName);
                                intent.putExtra(EXTRA_APP_NAME, label);
                                intent.putStringArrayListExtra(EXTRA_FILE_PATHS, paths);

                                context.startActivity(intent);
                            }
                        });
                    }
                    
				}
			}).start();
        }
    }

    public static void onPackageRemoved(Context context, String pkgName) {

        // Returns before starting any thread when external storage is unavailable or the package
        // is ignored.
        if (!StorageUtils.externalStorageAvailable()) {
            return;
        }

        if (sIgnorePackages.contains(pkgName)) {
            return;
        }

        // scan files left behind by the uninstalled app
        new Thread(new Runnable() {
            @Override
            public void run() {
            	if (AppConfig.DEBUG) {
        			Logger.i(TAG, "begin onPackageRemoved pkgName=" + pkgName);
        		}
        		
                final List<AppTrashItem> itemList = TrashManager.getInstance(context)
                        .scanUninstalledAppTrash(pkgName);

                // notify ui
                if (itemList == null || itemList.isEmpty()) {
                    // No leftovers means nothing is shown; this also guarantees that
                    // itemList.get(0) below has an item.
                    return;
                }

                ThreadPool.runOnUi(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent();

                        intent.setAction(ACTION_APPCHANGE);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(EXTRA_FROM_INSTALL, false);
                        // The app name comes from the first item only.
                        intent.putExtra(EXTRA_APP_NAME, itemList.get(0).appName);
                        intent.putExtra(EXTRA_PKG_NAME, pkgName);

                        int size = itemList.size();
                        // pathList and suggestList are parallel, so index i holds the file path
                        // and clean suggestion of the same item; for example, three items give two
                        // lists of three entries each.
                        ArrayList<String> pathList = new ArrayList<String>(size + 1);
                        ArrayList<Integer> suggestList = new ArrayList<Integer>(size + 1);
                        AppTrashItem item;

                        for (int i = 0; i < size; i++) {
                            item = itemList.get(i);
                            pathList.add(item.filePath);
                            suggestList.add(item.cleanSuggest);
                        }

                        intent.putStringArrayListExtra(EXTRA_FILE_PATHS, pathList);
                        intent.putIntegerArrayListExtra(EXTRA_SUGGEST_CLEAN, suggestList);
                        context.startActivity(intent);
                    }
                });
            }
        }).start();
    }

    /**
     * Leftover files of this package are not reported when it is removed.
     */
    public static void addIgnorePackage(String pkgName) {
        sIgnorePackages.add(pkgName);
    }

    /**
     * Stop ignoring the package files.
     */
    public static void removeIgnorePackage(String pkgName) {
        sIgnorePackages.remove(pkgName);
    }

    public static boolean skipApkFile(String path) {
        boolean ret = false;

        for (String skipPath : APK_PATH_SKIPPED) {
            // Returns true at the first prefix that matches; a path that matches none returns
            // false.
            if (path.startsWith(skipPath)) {
                ret = true;
                break;
            }
        }

        return ret;
    }

    private static List<String> getAppTrashFiles(String path) {
        List<String> filesList = new ArrayList<String>();
        // An empty path, a missing path or a non-directory gives an empty list; only direct
        // entries are listed, not their contents.
        if (path.length() > 0) {
            File dir = new File(path);
            if (dir.exists() && dir.isDirectory()) {
                for (File file : dir.listFiles()) {
                    filesList.add(file.getAbsolutePath());
                }
            }
        }
        return filesList;
    }

    public static String getAppTrashInfo(Context context, List<String> list) {
        // An empty list returns null rather than an empty string.
        if (list.size() <= 0) {
            return null;
        }

        StringBuilder contentSb = new StringBuilder();
        // Each directory produces a location header line and its path, then, if it has entries, a
        // files header and one line per entry, with every line ending in a newline.
        for (int i = 0, len = list.size(); i < len; i++) {
            contentSb.append(context.getString(R.string.trash_clean_dir_location))
                    .append("\n");
            // Collapses doubled slashes for display only, so /sdcard//app becomes /sdcard/app; the
            // listing below still uses the original path.
            contentSb.append(list.get(i).replace("//", "/")).append("\n");
            List<String> fileList = getAppTrashFiles(list.get(i));
            if (fileList != null && fileList.size() > 0) {
                contentSb.append(context.getString(R.string.trash_clean_files))
                        .append("\n");
                for (String filePath : fileList) {
                    contentSb.append(filePath).append("\n");
                }
            }
        }
        return contentSb.toString();
    }
}
