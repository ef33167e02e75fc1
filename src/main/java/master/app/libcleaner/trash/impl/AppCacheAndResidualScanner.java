/*
 * Finds app cache and leftover data on shared storage by matching the first-level directories
 * under each root, and the installed package names, against rules from TrashDatabase. doScan first
 * queries the database, then runs the regular-rule scan (on its own thread when more than one core
 * is available) alongside the cache and residual scan, splitting the caller's progress budget
 * among the three steps. Both halves add sizes to totalSize under lock, set their finished flag
 * and call notifyIfFinished, which reports the APP_TRASH_FILE total once both are done and clears
 * scanning. Residual leftovers are reported separately as UNINSTALLED_APP.
 */
package master.app.libcleaner.trash.impl;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import master.app.libcleaner.compat.AppInfoCompat;
import master.app.libcleaner.compat.AppManagerCompat;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.space.TrashCleanWhiteManage;
import master.app.libcleaner.space.utils.Decode;
import master.app.libcleaner.trash.AppTrashItem;
import master.app.libcleaner.trash.FileUtils;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.impl.db.CleanRecord;
import master.app.libcleaner.trash.impl.db.ItemRecord;
import master.app.libcleaner.trash.impl.db.PackageRecord;
import master.app.libcleaner.trash.impl.db.TrashDataSet;
import master.app.libcleaner.trash.impl.db.TrashDatabase;
import master.app.libcleaner.utils.Logger;

/**
 * 应用缓存、应用残留数据扫描器
 *
 */
public class AppCacheAndResidualScanner extends BaseTrashScanner {
    /**
     * Passed to every progress and finish callback and to each database query.
     */
    private boolean deepScan;
    /**
     * Storage roots from the handler; every rule path is resolved against each of them, so a match
     * under two roots yields two items.
     */
    private String[] rootDirs;
    /**
     * Database result of the latest query; null when no root holds any first-level directory,
     * which makes scanCacheResidual finish at once.
     */
    private TrashDataSet dbResult;
    private long scanStartTime; //for log
    private AppManagerCompat appManager = null;
    /**
     * Maps the encoded, lowercased form of each installed package name back to the real name,
     * since rule records carry the encoded form.
     */
    private Map<String, String> decodedPkgsMap;
    /**
     * Maps each encoded first-level directory name back to its plain name.
     */
    private HashMap<String, String> dirNameMap;
    /**
     * Path prefixes loaded from the database on the first query and kept for later scans; a record
     * whose relative path starts with one is skipped.
     */
    private String[] excludedPrefixes;
    private boolean cacheResidualFinished = false;
    /**
     * Guards totalSize and the finish check in notifyIfFinished, because the regular scan may run
     * on its own thread.
     */
    private Object lock = new Object();
    /**
     * Sum of regular-rule items and app cache items, reported as the APP_TRASH_FILE total;
     * residual sizes are not included.
     */
    private long totalSize = 0;
    private boolean scanCaches;
    private boolean scanResiduals;
    /**
     * Regular rules for installed packages, refreshed by queryDbTrashMap only when it gets past
     * the empty-directory check.
     */
    private List<CleanRecord> regularRules;
    private boolean regularFinished = false;

    public AppCacheAndResidualScanner(Context context, TrashHandler trashHandler, boolean
            deepScan, boolean scanCaches, boolean scanResiduals) {
        super(context, trashHandler);
        this.deepScan = deepScan;
        this.appManager = AppManagerCompat.getInstance();
        rootDirs = trashHandler.getRootDirs();
        this.scanCaches = scanCaches;
        this.scanResiduals = scanResiduals;
    }

    /**
     * Accumulates, for one rule under one package directory, the matched paths together with their
     * combined file count and size.
     */
    class RegularCacheEntry {

        public ArrayList<String> regularPaths;
        public long fileCount;
        public long size;
        public CleanRecord bean;

        public RegularCacheEntry(CleanRecord cacheItem) {
            this.regularPaths = new ArrayList<>();
            this.bean = cacheItem;
        }

    }

    /**
     * Groups the rules by the package directory they name under dirPath, keeping only directories
     * that exist, walks each directory once for all its rules, and turns every rule with matches
     * into one APP_TRASH_FILE item whose filePath is the package directory and whose regularPaths
     * hold the matched paths. Returns the summed item size, or the partial sum when a stop is
     * requested. Rules naming the same directory share one walk, and a path is credited to the
     * first rule that matches it.
     */
    private long scanRegularDir(String dirPath, String[] excludePrefixes, AppManagerCompat
            appManager) {
        long totalSize = 0;

        HashMap<File, List<RegularCacheEntry>> allCacheDirs = new HashMap<>();

        if (regularRules != null) {
            for (CleanRecord cacheItem : regularRules) {
                if (stopRequested) return totalSize;

                File packageDir = new File(dirPath, cacheItem.pkg);
                if (packageDir.exists()) {
                    List<RegularCacheEntry> cachesInCurrentDir = allCacheDirs.get(packageDir);

                    if (cachesInCurrentDir == null) {// there's no cache in views in the package
                        cachesInCurrentDir = new ArrayList<>();
                        cachesInCurrentDir.add(new RegularCacheEntry(cacheItem));
                        allCacheDirs.put(packageDir, cachesInCurrentDir);
                    } else {
                        cachesInCurrentDir.add(new RegularCacheEntry(cacheItem));
                    }
                }
            }
        }

        //遍历到文件数和大小均为0的时候，可以忽略该节点
        //遍历到相关路径记录，记录通配符匹配路径下的文件数和文件大小
        for (Map.Entry<File, List<RegularCacheEntry>> dirEntry : allCacheDirs.entrySet()) { // Iterate
            // through package directories

            if (stopRequested) return totalSize;

            File pkgCacheDir = dirEntry.getKey();
            List<RegularCacheEntry> entries = dirEntry.getValue();

            collectRegularFiles(pkgCacheDir, entries);

            for (RegularCacheEntry entry : entries) { // Iterate through entries in package
                // directories
                if (stopRequested) return totalSize;
                // A rule that matched nothing, or only empty content, yields no item.
                if (entry.fileCount == 0 || entry.size == 0) continue;

                // The rule's path field is looked up as an encoded package name to get the
                // installed package name.
                String packageName = decodedPkgsMap.get(entry.bean.path);
                AppInfoCompat ai = null;
                try {
                    ai = appManager.getAppInfo(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    // the item is kept with an empty app name
                }

                String appName = ai == null ? "" : ai.getLabel();
                this.trashHandler.updateProgress(deepScan, 0, appName);
                // add trash
                AppTrashItem item = new AppTrashItem();
                item.appName = appName;
                item.trashType = TrashType.APP_TRASH_FILE;
                item.filePath = pkgCacheDir.getAbsolutePath();
                item.pkgName = packageName;
                // Whitelisted items are dropped before their rule fields are filled in.
                if (TrashCleanWhiteManage.getInstance().isWhite(item)) {
                    if (AppConfig.DEBUG)
                        Logger.v("TrashScanner", "isWhite item = " + item);
                    continue;
                }
                // cleanSuggest comes from the rule's size field; only the CLEAN_SUGGEST_CLEAN
                // value makes the item selected by default.
                item.cleanSuggest = entry.bean.size;
                item.isSelected = item.isSelectedDefault = (item.cleanSuggest == AppTrashItem.CLEAN_SUGGEST_CLEAN);
                item.alertInfo = entry.bean.label;
                item.contentType = entry.bean.type;
                item.itemName = entry.bean.name;// 规则名称
                item.isDir = true;

                item.size = entry.size;
                item.fileCount = (int) entry.fileCount;
                item.isRegular = true;//是否为固定规则扫描出来的item
                item.regularPaths = entry.regularPaths;
                // Checked again so that no item is added after a stop request.
                if (stopRequested) return totalSize;
                this.trashesData.putTrash(item);
                totalSize += item.size;
                if (AppConfig.DEBUG) Logger.v("TrashScanner",
                        "[trash_app_regular_cache] appName:" + item.appName
                                + " filePath:" + item.filePath + " deleteLev:" +
                                item.cleanSuggest);
            }
        }

        return totalSize;
    }

    /**
     * Builds an APP_TRASH_FILE item for one cache record found at path, or returns null when the
     * app info is missing or the item is whitelisted. The package name is decoded from the
     * record's name field, and count and size come from FileUtils.getFileStats, index 0 being the
     * file count and index 1 the byte size.
     */
    private AppTrashItem buildCacheItem(ItemRecord cacheItem, File path, AppInfoCompat
            applicationInfo) {
        AppTrashItem fileTrash = null;

        if (applicationInfo == null) {
            if (AppConfig.DEBUG) Logger.i("TrashScanner", "buildCache info == null file=" +
                    path + ",mDecodedPkgsMap.get(bean.pkgName)=" + decodedPkgsMap.get(cacheItem.name));
            return null;
        }

        fileTrash = new AppTrashItem();
        fileTrash.appName = applicationInfo == null ? "" : applicationInfo
                .getLabel();
        fileTrash.trashType = TrashType.APP_TRASH_FILE;
        fileTrash.filePath = path.getAbsolutePath();
        fileTrash.pkgName = decodedPkgsMap.get(cacheItem.name);
        if (TrashCleanWhiteManage.getInstance().isWhite(fileTrash)) {
            if (AppConfig.DEBUG)
                Logger.v("TrashScanner", "isWhite item = " + fileTrash);
            return null;
        }

        fileTrash.cleanSuggest = cacheItem.size;
        fileTrash.isSelected = fileTrash.isSelectedDefault = (fileTrash.cleanSuggest == AppTrashItem.CLEAN_SUGGEST_CLEAN);
        fileTrash.pathDesp = cacheItem.pathDesp;
        fileTrash.alertInfo = cacheItem.label;
        fileTrash.contentType = cacheItem.type;
        fileTrash.itemName = cacheItem.description;
        fileTrash.isDir = path.isDirectory();


        long[] fileStats = FileUtils.getFileStats(path, 10);

        fileTrash.fileCount = (int) fileStats[0];
        fileTrash.size = fileStats[1];

        return fileTrash;
    }

    /**
     * Builds an UNINSTALLED_APP item for one leftover directory or file, taking package, labels
     * and names straight from the record, or returns null when whitelisted; count and size are
     * measured as in buildCacheItem.
     */
    private AppTrashItem buildResidualItem(PackageRecord cacheItem, File path) {
        AppTrashItem item = new AppTrashItem();
        item.pkgName = cacheItem.packages;
        item.trashType = TrashType.UNINSTALLED_APP;
        item.filePath = path.getAbsolutePath();
        if (TrashCleanWhiteManage.getInstance().isWhite(item)) {
            if (AppConfig.DEBUG)
                Logger.v("TrashScanner", "isWhite item = " + item);
            return null;
        }
        item.cleanSuggest = cacheItem.size;
        item.isSelected = item.isSelectedDefault = (item.cleanSuggest == AppTrashItem.CLEAN_SUGGEST_CLEAN);
        item.pathDesp = "";
        item.alertInfo = cacheItem.names;
        item.isDir = path.isDirectory();
        item.appName = cacheItem.labels;

        long[] fileStates = FileUtils.getFileStats(path, 10);
        item.fileCount = (int) fileStates[0];
        item.size = fileStates[1];

        return item;
    }

    /**
     * Adds the measured count and size of one matched path to the rule's totals, so a rule
     * matching three directories sums all three.
     */
    private void addFileStats(File file, RegularCacheEntry entry) {
        long[] fileStates = FileUtils.getFileStats(file, 10);
        entry.fileCount += fileStates[0];
        entry.size += fileStates[1];
    }

    /**
     * Tests one path against the rules of its package directory and credits the first rule whose
     * regex matches, returning true on a match. The tested text is the part of the absolute path
     * after the last occurrence of the rule's pkg value, so for pkg foo and path /root/foo/cache
     * the regex must match /cache, and the package directory itself is tested as the empty string.
     * All entries share one pkg because they were grouped by the same directory.
     */
    private boolean matchRegularFile(File packageOrFile, List<RegularCacheEntry> entries) {

        String packageName = entries.get(0).bean.pkg;
        String path = packageOrFile.getAbsolutePath();

        int index = path.lastIndexOf(packageName);
        if (index != -1) {
            String cacheSubPath = path.substring(index + packageName.length());

            for (RegularCacheEntry entry : entries) {

                // Pattern.matches requires the whole sub-path to match, not just a part of it.
                if (Pattern.matches(entry.bean.regex, cacheSubPath)) {
                    // has file matched

                    entry.regularPaths.add(packageOrFile.getAbsolutePath()); // not use
                    // pkgCacheDir
                    addFileStats(packageOrFile, entry);

                    return true;
                }
            }
        }
        return false;

    }

    /**
     * Walks a package directory depth first: a directory that matches a rule is counted as a whole
     * and not entered, otherwise its subdirectories are tried in turn. Plain files are never
     * matched on their own; they count only through a matched directory.
     */
    private void collectRegularFiles(File pkgCacheDir, List<RegularCacheEntry> entries) {
        if (pkgCacheDir == null) return;
        if (!pkgCacheDir.isFile()) { // current directory is a regular dir
            if (matchRegularFile(pkgCacheDir, entries)) return;
        } else {
            return;
        }

        File[] subFiles = pkgCacheDir.listFiles();
        // listFiles gives null for an unreadable directory or an I/O error, which ends this
        // branch.
        if (subFiles == null) return;
        
        for (File subCacheFile : subFiles) {


            if (subCacheFile.isDirectory()) { // current file is a cache dir

                if (matchRegularFile(subCacheFile, entries)) continue; // match list is a OR
                // collection, not AND, so do not need to collect to
                // examine
                else collectRegularFiles(subCacheFile, entries);
            }
        }

    }

    /**
     * True when path starts with any excluded prefix; with no prefixes or a null path nothing is
     * excluded.
     */
    private boolean isExcludedPath(String path) {
        boolean ignore = false;
        if (excludedPrefixes == null || path == null) return false;
        for (String prefix : excludedPrefixes) {
            if (path.startsWith(prefix)) {
                ignore = true;
                break;
            }
        }
        return ignore;
    }

    /**
     * Reports the APP_TRASH_FILE total once per scan: the first caller that finds both flags set
     * while scanning is true sends it and clears scanning, so a later caller sees scanning false
     * and does nothing.
     */
    private void notifyIfFinished() {
        if (AppConfig.DEBUG) Logger.i("TrashScanner", "AppCacheAndResidualScanner " +
                "handleScanFinished mCacheResidualFinished=" + cacheResidualFinished +
                ",mRegularFinished=" + regularFinished);
        synchronized (lock) {
            if (scanning && cacheResidualFinished && regularFinished) {
                trashHandler.onTrashTypeFinish(deepScan,TrashType.APP_TRASH_FILE,
                        totalSize);
                if (AppConfig.DEBUG) Logger.i("TrashScanner", "AppCacheAndResidualScanner " +
                        "doScan end " + "time=" + (SystemClock.uptimeMillis() -
                        scanStartTime));
                scanning = false;
            }
        }
    }

    /**
     * Splits increaseProgress into three parts: for 80, the database query gets 80 / 8 = 10, the
     * regular scan 80 / 4 = 20 and the cache and residual scan the remaining 50, so the parts
     * always add up to the budget. The query must finish first because both scans read dbResult,
     * regularRules, excludedPrefixes and decodedPkgsMap.
     */
    private void doScan(int increaseProgress) {
        if (AppConfig.DEBUG) {
            scanStartTime = SystemClock.uptimeMillis();
            Logger.i("TrashScanner", "AppCacheAndResidualScanner doScan " +
                    "increaseProgress=" + increaseProgress);
        }
        if (stopRequested) return;
        dbResult = queryDbTrashMap();
        if (AppConfig.DEBUG) Logger.i("TrashScanner", "AppCacheAndResidualScanner doScan " +
                "after queryDbTrashMap time=" + (SystemClock.uptimeMillis() - scanStartTime));

        int queryPercent = increaseProgress / 8;
        trashHandler.updateProgress(deepScan, queryPercent, null);

        if (stopRequested) return;

        final int regularPercent = increaseProgress / 4;

        // With one core the regular scan runs first on this thread; otherwise it runs on a new
        // thread while this thread does the cache and residual scan.
        if (AppConfig.CPU_CORES == 1) {
            scanRegularCache(regularPercent);
        } else {
            // 多核情况下异步执行 regular 扫描
            new Thread(new Runnable() {

                @Override
                public void run() {
                    scanRegularCache(regularPercent);
                }
            }).start();
        }

        scanCacheResidual(increaseProgress - queryPercent - regularPercent);
    }

    /**
     * Collects installed package names and the distinct first-level directory names under all
     * roots, replaces both lists with their Decode.encode forms (package names lowercased first)
     * while recording maps back to the plain names, and queries TrashDatabase for trash records,
     * regular rules and, on the first call only, excluded prefixes. Returns null without opening
     * the database when no root has a subdirectory.
     */
    private TrashDataSet queryDbTrashMap() {
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packageInfos = pm.getInstalledApplications(0);
        List<String> allPackageNames = new ArrayList<>();
        for (ApplicationInfo info : packageInfos) {
            allPackageNames.add(info.packageName);
        }

        // 从各根目录下读取所有一级目录
        List<String> allCacheDirs = new ArrayList<>();
        for (String rootDir : rootDirs) {
            File root = new File(rootDir);
            String[] subDirs = root.list();
            if (null == subDirs) continue;
            for (String dirName : subDirs) {
                File subDir = new File(root, dirName);

                // The contains check keeps a name that appears under several roots only once.
                if (subDir.isDirectory() && !allCacheDirs.contains(dirName))
                    allCacheDirs.add(dirName);
            }
        }

        if (allCacheDirs.isEmpty()) return null;

        String encodeStr;
        int i;
        int size = allCacheDirs.size();

        dirNameMap = new HashMap<String, String>(size);

        for (i = 0; i < size; i++) {
            encodeStr = Decode.encode(allCacheDirs.get(i));
            dirNameMap.put(encodeStr, allCacheDirs.get(i));
            allCacheDirs.set(i, encodeStr);
        }

        decodedPkgsMap = new HashMap<String, String>(allPackageNames.size());

        for (i = 0, size = allPackageNames.size(); i < size; i++) {
            encodeStr = Decode.encode(allPackageNames.get(i).toLowerCase());
            decodedPkgsMap.put(encodeStr, allPackageNames.get(i));
            allPackageNames.set(i, encodeStr);
        }

        long startTime = 0;
        if (AppConfig.DEBUG) startTime = SystemClock.uptimeMillis();
        TrashDatabase tdb = new TrashDatabase(context, true);
        if (AppConfig.DEBUG) Logger.i("TrashScanner", "queryDbTrashMap init TrashDB time=" +
                (SystemClock.uptimeMillis() - startTime));
        // allCacheDirs 为各根目录下已编码的一级目录名，
        // allPackageNames 为已编码的已安装应用包名
        TrashDataSet result = tdb.queryTrashData(allCacheDirs, allPackageNames, deepScan);

        regularRules = tdb.queryRegularRules(allPackageNames, deepScan);

        if (excludedPrefixes == null) excludedPrefixes = tdb.queryExcludedPrefixes();

        tdb.close();

        return result;
    }

    /**
     * Checks every residual group, then every cache record, under every root, adding an item for
     * each existing path that is not excluded. Progress is spread over roots times (groups plus
     * caches) steps, with one counter shared by both loops: 2 roots, 3 groups and 5 cache records
     * give 16 steps. Residual sizes make up the UNINSTALLED_APP total, while cache sizes go into
     * totalSize for the APP_TRASH_FILE total.
     */
    private void scanCacheResidual(int increaseProgress) {
        if (stopRequested) return;
        startTrashType(TrashType.UNINSTALLED_APP);

        long beginTime = SystemClock.uptimeMillis();

        // With no database result there is nothing to check, so the whole progress share is given
        // and this half is marked finished.
        if (dbResult == null) {
            trashHandler.updateProgress(deepScan, increaseProgress, null);
            trashHandler.onTrashTypeFinish(deepScan,TrashType.UNINSTALLED_APP,
                    0);
            cacheResidualFinished = true;
            notifyIfFinished();
            return;
        }

        long size = 0;

        int totalCount = 0;
        List<PackageRecord> residualGroups = dbResult.groups;
        List<ItemRecord> caches = dbResult.items;
        int rootCount = rootDirs.length;
        // 包数
        int groupCount = residualGroups == null ? 0 : residualGroups.size();
        // 包在目录中数量之总数
        int cacheCount = caches == null ? 0 : caches.size();

        totalCount = rootCount * (groupCount + cacheCount);
        // With no steps the loops send no progress, so the full share is sent here.
        if (totalCount == 0) {
            trashHandler.updateProgress(deepScan, increaseProgress, null);
        }
        int step = 0;
        if (residualGroups != null) {
            for (String rootDir : rootDirs) {
                for (PackageRecord groupBean : residualGroups) {
                    if (stopRequested) return;

                    File f = new File(rootDir, groupBean.paths);
                    int percent = computeProgress(increaseProgress, step, totalCount);
                    step++;

                    if (f.exists()) {

                        // The exclusion test uses the record's relative path, not the resolved
                        // absolute one.
                        if (isExcludedPath(groupBean.paths)) {
                            trashHandler.updateProgress(deepScan, percent, null);
                            continue;
                        }
                        trashHandler.updateProgress(deepScan, percent, groupBean.labels);
                        AppTrashItem item = buildResidualItem(groupBean, f);
                        if (AppConfig.DEBUG) Logger.i("TrashScanner", "residualTrashBean " +
                                "file=" + f);

                        if (stopRequested) return;
                        if (item != null) {
                            trashesData.putTrash(item);
                            size += item.size;
                            if (AppConfig.DEBUG) Logger.v("TrashScanner",
                                    "[trash_residual] appName:" + item.appName +
                                            " filePath:" + item.filePath);
                        }
                    } else {
                        trashHandler.updateProgress(deepScan, percent, null);
                    }
                }
            }
        }

        if (stopRequested) return;
        if (caches != null) {
            long itemSize = 0;
            for (String rootDir : rootDirs) {
                for (ItemRecord cacheTrashBean : caches) {
                    if (stopRequested) return;

                    File f = new File(rootDir, cacheTrashBean.pkg);
                    int percent = computeProgress(increaseProgress, step, totalCount);
                    step++;
                    if (f.exists()) {
                        if (isExcludedPath(cacheTrashBean.pkg)) {
                            trashHandler.updateProgress(deepScan, percent, null);
                            continue;
                        }
                        AppInfoCompat appInfo = null;
                        try {
                            appInfo = appManager.getAppInfo(decodedPkgsMap
                                    .get(cacheTrashBean.name));
                        } catch (PackageManager.NameNotFoundException e) {
                            // A package that is no longer installed is skipped without a progress
                            // update for this step.
                            continue;
                        }

                        trashHandler.updateProgress(deepScan, percent, appInfo == null
                                ? null : appInfo.getLabel());
                        if (AppConfig.DEBUG) Logger.i("TrashScanner", "cacheTrashBean file=" +
                                f);
                        AppTrashItem item = buildCacheItem(cacheTrashBean, f, appInfo);

                        if (stopRequested) return;
                        if (item != null) {
                            this.trashesData.putTrash(item);
                            itemSize += item.size;
                            if (AppConfig.DEBUG) Logger.i("TrashScanner",
                                    "[trash_app_cache] appName:" + item.appName +
                                            " filePath:" + item.filePath);
                        }
                    } else {
                        trashHandler.updateProgress(deepScan, percent, null);
                    }
                }
            }
            // Cache sizes are summed locally first so the lock is taken once rather than per item.
            synchronized (lock) {
                totalSize += itemSize;
            }
        }
        trashHandler.onTrashTypeFinish(deepScan,TrashType.UNINSTALLED_APP,
                size);
        // Set before notifyIfFinished so that its check sees this half as done.
        cacheResidualFinished = true;
        notifyIfFinished();
        if (AppConfig.DEBUG) Logger.i("TrashScanner", "scanCacheResidual end time=" +
                (SystemClock.uptimeMillis() - beginTime));
    }

    // 正则扫描
    private long scanRegularCache(int increaseProgress) {
        // Runs scanRegularDir under every root, adds the sum to totalSize under the lock, gives
        // this scan's whole progress share in one step at the end and marks the regular half done;
        // a stop request seen before the start returns 0 and leaves the half unfinished.
        long size = 0;
        if (stopRequested) return size;
        startTrashType(TrashType.APP_TRASH_FILE);
        long beginTime = SystemClock.uptimeMillis();
        for (String rootDir : rootDirs) {
            size += scanRegularDir(rootDir, excludedPrefixes, AppManagerCompat
                    .getInstance());
        }
        synchronized (lock) {
            totalSize += size;
        }
        trashHandler.updateProgress(deepScan, increaseProgress, null);
        regularFinished = true;
        if (AppConfig.DEBUG) Logger.i("TrashScanner", "scanRegularCache end time=" +
                (SystemClock.uptimeMillis() - beginTime));
        notifyIfFinished();
        return size;
    }

    @Override
    public void scan(int increaseProgress) {
        // Ignores a second call while a scan is still running. On multi-core the background thread
        // clears scanning via notifyIfFinished. A new scan starts with no stop, no finished half
        // and no size.
        if (scanning) return;
        scanning = true;
        stopRequested = false;
        cacheResidualFinished = regularFinished = false;
        totalSize = 0;
        if (AppConfig.DEBUG) Logger.i("TrashScanner", "AppCacheAndResidualScanner scan " +
                "mIsDeep=" + deepScan);
        doScan(increaseProgress);
        // When both halves finished on this thread, scanning is cleared here as well; on
        // multi-core the background thread may still be running and clears it later.
        if (cacheResidualFinished && regularFinished) {
            scanning = false;
        }
    }

    /**
     * True only after both halves have set their flags in the current scan.
     */
    @Override
    public boolean isDone() {
        return cacheResidualFinished && regularFinished;
    }

}
