/*
 * Keeps a cache of parsed APK metadata, keyed by file path, and uses it to find APK files on the
 * storage roots that match a package name and version name. queryApkFiles looks in the cache first
 * and runs scanApkFiles only when nothing matches. A scan lists APK paths through MediaStore on
 * Honeycomb and later, or by walking the roots at most once per six hours on older systems. Paths
 * under excluded directories are dropped. New files or files whose size changed are parsed, and
 * entries whose files vanished or no longer parse are dropped. getApkInfo reads or refreshes a
 * single entry. The map is guarded by cacheLock.
 */
package master.app.libcleaner.trash;

import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.trash.impl.FileScanner;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.PackageUtils;

public class ApkFileManager {
    private static ApkFileManager sInstance = null;
    private static Object sLock = new Object();
    /**
     * 6 * 60 * 60 * 1000 = 21,600,000 ms. It is checked only on the file-walk path; the MediaStore
     * path scans on every call that reaches it.
     */
    private static final long SCAN_INTERVAL = 6 * 60 * 60 * 1000;

    /**
     * File size is the only change signal. An entry is reparsed when its cached size differs from
     * the file's current length, so a rewrite that keeps the same length keeps the old metadata.
     */
    private final HashMap<String, ApkInfo> apkInfoCache = new HashMap<String, ApkInfo>();
    
    private Object cacheLock = new Object();
    
    /**
     * Read once in the constructor. When null or empty, queryApkFiles returns null without
     * touching the cache.
     */
    private String[] sdCardRootDirs = null;
    
    /**
     * Makes a call that arrives while a scan is running return at once, with no new paths. Every
     * return path of scanApkFiles resets it.
     */
    private boolean scanning = false;
    
    /**
     * Starts at 0, so the first file walk always passes the interval check.
     */
    private long lastScanTime = 0;
    
    private ApkFileManager() {
        sdCardRootDirs = FileUtils
                .getStoragePaths(AppApplication.getInstance());
    }
    
    /**
     * Returns existing files whose MediaStore path ends in ".apk" and that are not under any
     * excluded directory of any root. A null cursor, zero rows or any exception gives whatever was
     * collected so far, possibly empty. The cursor is closed in finally either way.
     */
    private static ArrayList<String> scanApkFilesByMediaStore(String[] roots) {
        ArrayList<String> apkFiles = new ArrayList<String>();
        
        Cursor cursor = null;
        try {
            // The SQL LIKE pattern is "%" concatenated with the argument, so with ".apk" it
            // matches any path ending in .apk. SQLite's LIKE is case-insensitive for ASCII, so
            // ".APK" also matches.
            String selection = MediaStore.Files.FileColumns.DATA
                    + " like \"%\" || ?";
            String[] selectionArgs = new String[] {
                    ".apk"
            };
            
            cursor = AppApplication.getInstance().getContentResolver()
                    .query(MediaStore.Files.getContentUri("external"),
                            new String[] {
                                MediaStore.Files.FileColumns.DATA
                            }, selection,
                            selectionArgs, null);
            
            if (cursor == null) {
                return apkFiles;
            }
            
            int count = cursor.getCount();
            if (AppConfig.DEBUG) {
                Logger.v("TrashApkFileManager",
                        "doScan, scanApkFilesByMediaStore cursor count="
                                + count);
            }
            if(count == 0){
                return apkFiles;
            }
            int dirCount = roots.length;
            
            boolean skip = false;
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                
                // MediaStore can list files that were deleted since indexing, so each path is
                // checked on disk.
                File file = new File(path);
                if (!file.exists()) {
                    continue;
                }
                
                // Reset per row so one excluded file doesn't make the next one skip.
                skip = false;
                String dir;
                // Each root is joined with each excluded relative directory and tested as a string
                // prefix of the path. For root "/sdcard" and relative "a", the path
                // "/sdcard/a/x.apk" is skipped. Being a plain prefix test, "/sdcard/ab/x.apk" is
                // skipped too.
                for (int i = 0; i < dirCount; ++i) {
                    dir = roots[i];
                    for (final String relative : FileScanner.EXCLUDED_DIRS) {
                        File cacheFile = new File(dir, relative);
                        if (path.startsWith(cacheFile.getAbsolutePath())) {
                            skip = true;
                            break;
                        }
                    }
                    
                    if (skip) {
                        break;
                    }
                }
                
                if (skip) {
                    continue;
                }
                
                apkFiles.add(path);
            }
        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                Logger.e("TrashApkFileManager", "scanApkFilesByMediaStore", e);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
                cursor = null;
            }
        }
        
        return apkFiles;
    }
    
    /**
     * Roots that don't exist are skipped. The paths FileUtils.listFilePaths returns for the ".apk"
     * extension are appended root by root, so a file reachable from two roots appears twice.
     */
    private static ArrayList<String> scanApkFilesByFileWalk(String[] roots) {
        ArrayList<String> apkFiles = new ArrayList<String>();
        String[] exts = new String[] {
            ".apk"
        };
        int dirCount = roots.length;
        for (int i = 0; i < dirCount; ++i) {
            File dir = new File(roots[i]);
            if (!dir.exists()) {
                continue;
            }
            
            ArrayList<String> paths = FileUtils
                    .listFilePaths(dir, 0, 10, exts, false);
            apkFiles.addAll(paths);
        }
        
        return apkFiles;
    }
    
    /**
     * Returns null unless the path is an existing regular file. When package info can't be read
     * from the archive, the entry is still returned with status 1 and null package fields, so
     * unreadable archives stay cached and can later become trash items.
     */
    private static ApkInfo parseApkInfo(String path) {
        File apkFile = new File(path);
        if (!apkFile.exists() || !apkFile.isFile()) {
            return null;
        }
        
        ApkInfo apkInfo = new ApkInfo();
        apkInfo.path = path;
        apkInfo.lastModified = apkFile.lastModified();
        apkInfo.size = apkFile.length();
        
        final Context context = AppApplication.getInstance();
        PackageUtils.PkgInfo pkgInfo = PackageUtils.getArchievePkgInfoWithoutIcon(context,
                path);
        if (pkgInfo == null) {
            apkInfo.status = 1;
            return apkInfo;
        }
        
        apkInfo.pkgName = pkgInfo.pkgName;
        apkInfo.label = pkgInfo.label;
        apkInfo.versionCode = pkgInfo.versionCode;
        apkInfo.versionName = pkgInfo.versionName;
        return apkInfo;
    }
    
    /**
     * Lazy singleton created under sLock. The constructor reads the storage roots once, so roots
     * mounted later are not seen.
     */
    public static ApkFileManager getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new ApkFileManager();
            }
        }
        return sInstance;
    }
    
    /**
     * Walks every cached entry and keeps the paths whose package name and version name both equal
     * the arguments and whose file still exists. equals is called on the arguments, so entries
     * with null package fields never match. The arguments must be non-null, which queryApkFiles
     * checks.
     */
    private ArrayList<String> findCachedApks(String pkgName, String versionName) {
        ArrayList<String> apkFiles = new ArrayList<String>();
        
        synchronized (cacheLock) {
            Collection<ApkInfo> apkInfos = apkInfoCache.values();
            for (ApkInfo apkInfo : apkInfos) {
                if (pkgName.equals(apkInfo.pkgName) && versionName.equals(apkInfo.versionName)) {
                    File apkFile = new File(apkInfo.path);
                    if (apkFile.exists()) {
                        apkFiles.add(apkInfo.path);
                    }
                }
            }
        }
        
        return apkFiles;
    }
    
    private void scanApkFiles() {
        if (scanning) {
            return;
        }
        scanning = true;
        
        long nowTime = System.currentTimeMillis();
        if (AppConfig.DEBUG) {
            Logger.i("TrashApkFileManager",
                    "scanApkFiles start....");
        }      
        
        ArrayList<String> nowPaths = null;
        
        // Honeycomb and later rely on MediaStore on every call. Older systems walk the file
        // system, throttled by SCAN_INTERVAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            nowPaths = scanApkFilesByMediaStore(sdCardRootDirs);
        } else {
            // Example: last walk at T, call at T + 1 hour gives 3,600,000 < 21,600,000, so the
            // method returns without scanning and the cache stays as it was.
            if (nowTime - lastScanTime < SCAN_INTERVAL) {
                scanning = false;
                return;
            } else {
                lastScanTime = nowTime;
                nowPaths = scanApkFilesByFileWalk(sdCardRootDirs);
            }
        }
        
        // An empty scan leaves the cache untouched, so entries are not pruned when MediaStore
        // fails or finds nothing.
        if (nowPaths == null || nowPaths.isEmpty()) {
            if (AppConfig.DEBUG) {
                Logger.i("TrashApkFileManager",
                        "scanApkFiles end....time =" +  (System.currentTimeMillis() - nowTime));
            }
            scanning = false;
            return;
        }      
        
        synchronized (cacheLock) {
            // save the parsed apk info to cache
            for (String nowPath : nowPaths) {
                // A path already cached is reparsed only if its size changed. If the reparse
                // returns null because the file is gone or not a regular file, the entry is
                // removed. Unchanged entries are kept as they are.
                ApkInfo apkInfo = apkInfoCache.get(nowPath);
                if (apkInfo != null) {
                    File apkFile = new File(nowPath);
                    if (apkInfo.size != apkFile.length()) {
                        apkInfo = parseApkInfo(nowPath);
                        if (apkInfo != null) {
                            apkInfoCache.put(apkInfo.path, apkInfo);
                        } else {
                            apkInfoCache.remove(nowPath);
                        }
                    }
                    
                    continue;
                }
                
                apkInfo = parseApkInfo(nowPath);
                if (apkInfo != null) {
                    apkInfoCache.put(apkInfo.path, apkInfo);
                }
            }
            
            // double check cache and remove invalid entries
            Set<String> oldPaths = new HashSet<String>(apkInfoCache.keySet());
            ArrayList<String> removePaths = new ArrayList<String>();
            // The second pass covers cached paths this scan did not report, such as ones added by
            // getApkInfo. It works over a copy of the keys, and removals are collected and applied
            // after the loop so the map isn't modified while it is iterated. An entry is kept
            // while its file exists, reparsed if its size changed, and removed otherwise. nowPaths
            // is an ArrayList, so each contains check is linear.
            for (String oldPath : oldPaths) {
                if (nowPaths.contains(oldPath)) {
                    continue;
                }
                
                File apkFile = new File(oldPath);
                if (!apkFile.exists()) {
                    removePaths.add(oldPath);
                    continue;
                }
                
                ApkInfo apkInfo = apkInfoCache.get(oldPath);
                // Not null, because oldPath was taken from the map's own keys under the same lock.
                if (apkInfo.size != apkFile.length()) {
                    apkInfo = parseApkInfo(oldPath);
                    if (apkInfo != null) {
                        apkInfoCache.put(apkInfo.path, apkInfo);
                    } else {
                        removePaths.add(oldPath);
                    }
                }
            }
            
            if (!removePaths.isEmpty()) {
                for (String removePath : removePaths) {
                    apkInfoCache.remove(removePath);
                }
            }
        }
        
        if (AppConfig.DEBUG) {
            Logger.i("TrashApkFileManager",
                    "scanApkFiles end....time =" +  (System.currentTimeMillis() - nowTime));
        }
        
        scanning = false;
    }
    
    /**
     * Returns null for a null package or version name, or when there are no storage roots;
     * otherwise it returns a list, possibly empty. A scan runs only on a cache miss. Once one copy
     * of a package version is cached, later copies of that same version are not found until
     * something else triggers a scan.
     */
    public ArrayList<String> queryApkFiles(String pkgName, String versionName) {
        if (AppConfig.DEBUG) {
            Logger.i("TrashApkFileManager",
                    "queryApkFiles pkgName=" + pkgName + ",versionName=" + versionName);
        }
        
        if (AppConfig.DEBUG && sdCardRootDirs != null) {
            Logger.i("TrashApkFileManager",
                    "queryApkFiles mSdCardRootDirs=" + sdCardRootDirs + ",mSdCardRootDirs.length=" + sdCardRootDirs.length);
        }
        
        if (pkgName==null || versionName==null || sdCardRootDirs == null || sdCardRootDirs.length == 0) {
            return null;
        }
        
        ArrayList<String> paths = findCachedApks(pkgName, versionName);
        if (paths.isEmpty()) {
            scanApkFiles();
            paths = findCachedApks(pkgName, versionName);
        }

        return paths;
    }
    
    /**
     * Returns null for a null path or one that isn't an existing regular file. A cached entry is
     * used only when its size equals the file's current length; otherwise the file is parsed and
     * stored. Parsing happens while cacheLock is held, so scans and queries wait for it.
     */
    public ApkInfo getApkInfo(String path) {
        if (AppConfig.DEBUG) {
            Logger.i("TrashApkFileManager",
                    "getApkInfo path=" + path);
        }
        
        if (path == null) {
            return null;
        }
        
        File apkFile = new File(path);
        if (!apkFile.exists() || !apkFile.isFile()) {
            return null;
        }
        
        ApkInfo apkInfo = null;
        synchronized (cacheLock) {
            apkInfo = apkInfoCache.get(path);
            if (apkInfo == null || apkInfo.size != apkFile.length()) {
                apkInfo = parseApkInfo(path);
                if (apkInfo != null) {
                    if (AppConfig.DEBUG) {
                        Logger.i("TrashApkFileManager",
                                "getApkInfo parse apk! path=" + path);
                    }
                    apkInfoCache.put(apkInfo.path, apkInfo);
                }
            } else {
                if (AppConfig.DEBUG) {
                    Logger.i("TrashApkFileManager",
                            "getApkInfo cache hit! path=" + path);
                }
            }
        }
        
        return apkInfo;
    }
}
