/*
 * Scans each storage root recursively and turns files into trash items of the requested types,
 * storing them through trashesData and adding their sizes per type. scan starts every given type,
 * then walks each root's first-level entries and reports progress after each one. stopRequested is
 * checked between entries and inside the walk; a stop ends the scan without finishing any type.
 * Every path in EXCLUDED_DIRS under a root is skipped with all of its contents.
 */
package master.app.libcleaner.trash.impl;

import android.content.Context;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.space.TrashCleanWhiteManage;
import master.app.libcleaner.trash.ApkFileManager;
import master.app.libcleaner.trash.ApkInfo;
import master.app.libcleaner.trash.FileTypeUtils;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.UninstalledAppTrashItem;
import master.app.libcleaner.utils.Logger;

/**
 * Walks the storage roots once and files the file-based trash types it was given: empty folders,
 * log, temporary and thumbnail files, APK files and large files. Progress goes to the quick pass;
 * every given type is finished at the end, found or not.
 */
public class FileScanner extends BaseTrashScanner {

    /**
     * Folders under a storage root that are never trash, relative to the root.
     */
    public static final String[] EXCLUDED_DIRS = {"Android/data", "Android/obb"};

    /**
     * 10 MiB; only files strictly larger than this count as large.
     */
    private static final long LARGE_FILE_SIZE = 10 * 1024 * 1024;
    /**
     * An empty folder still takes one block of the file system.
     */
    private static final long FOLDER_SIZE = 4096;

    private final String[] rootDirs;
    private final TrashType[] types;
    private final List<TrashType> typeList;
    /**
     * Running byte total per type, grown only when trashesData accepts an item.
     */
    private final HashMap<TrashType, Long> typeSizes = new HashMap<TrashType, Long>();
    /**
     * Absolute paths, so walk can compare them directly with File.getAbsolutePath.
     */
    private final HashSet<String> excludedPaths = new HashSet<String>();

    public FileScanner(Context context, TrashHandler trashHandler, String[] rootDirs, TrashType[] types) {
        super(context, trashHandler);
        this.rootDirs = rootDirs;
        this.types = types;
        this.typeList = Arrays.asList(types);
        for (String root : rootDirs) {
            for (String relative : EXCLUDED_DIRS) {
                // For root /sdcard this adds /sdcard/Android/data and /sdcard/Android/obb.
                excludedPaths.add(new File(root, relative).getAbsolutePath());
            }
        }
    }

    @Override
    public void scan(int increaseProgress) {
        // A second call while scanning or after done returns at once, so items are not stored
        // twice.
        if (scanning || done) {
            return;
        }
        scanning = true;
        for (TrashType type : types) {
            startTrashType(type);
        }
        // Each root takes an equal share, split over its first-level entries by their sizes.
        for (int i = 0; i < rootDirs.length; i++) {
            int rootProgress = computeProgress(increaseProgress, i, rootDirs.length);
            String[] children = new File(rootDirs[i]).list();
            // A missing or unreadable root lists as null; it is treated as empty so it still
            // reports its share below.
            if (children == null) {
                children = new String[0];
            }
            int[] progress = calculateProgressByChildsCount(rootDirs[i], children, rootProgress);
            for (int j = 0; j < children.length; j++) {
                if (stopRequested) {
                    return;
                }
                File child = new File(rootDirs[i], children[j]);
                walk(child);
                // When progress is null no per-entry progress is sent; the root then reports its
                // whole share once after its entries.
                if (progress != null) {
                    trashHandler.updateProgress(false, progress[j], child.getAbsolutePath());
                }
            }
            if (progress == null) {
                trashHandler.updateProgress(false, rootProgress, rootDirs[i]);
            }
        }
        if (stopRequested) {
            return;
        }
        for (TrashType type : types) {
            Long size = typeSizes.get(type);
            // LARGE_FILE is the only file type that TrashesData files as deep.
            finishTrashType(type == TrashType.LARGE_FILE, type, size == null ? 0 : size);
        }
        done = true;
        scanning = false;
    }

    private void walk(File file) {
        // Checked for every file and folder, so an excluded folder is dropped with everything
        // inside it and a stop cuts the walk short.
        if (stopRequested || excludedPaths.contains(file.getAbsolutePath())) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            // listFiles returns null for a folder that cannot be read; such a folder is neither
            // reported empty nor descended into.
            if (children == null) {
                return;
            }
            if (children.length == 0) {
                // newItem returns null when EMPTY_FOLDER was not requested, and put ignores null.
                TrashItem item = newItem(TrashType.EMPTY_FOLDER, file);
                if (item != null) {
                    item.isDir = true;
                    item.size = FOLDER_SIZE;
                }
                put(item);
            }
            // Recursion depth follows folder depth.
            for (File child : children) {
                walk(child);
            }
        } else {
            put(fileItem(file));
        }
    }

    /**
     * One type per file: log, temporary, thumbnail, APK, else large.
     */
    private TrashItem fileItem(File file) {
        // The checks run in this order and the first match wins, so a .log file inside .thumbnails
        // is a log file and a large .tmp file is a temporary file, not a large one.
        String name = file.getName().toLowerCase(Locale.US);
        if (name.endsWith(".log")) {
            return newItem(TrashType.LOG_FILE, file);
        } else if (name.endsWith(".tmp")) {
            return newItem(TrashType.TEMP_FILE, file);
        } else if (".thumbnails".equalsIgnoreCase(file.getParentFile().getName())) {
            return newItem(TrashType.THUMBNAIL, file);
        } else if (name.endsWith(".apk")) {
            // Checked before the lookup so an APK is not parsed when its type was not requested.
            if (!typeList.contains(TrashType.APK_FILE)) {
                return null;
            }
            ApkInfo apkInfo = ApkFileManager.getInstance().getApkInfo(file.getAbsolutePath());
            // ApkInfo builds its own item; a file without ApkInfo yields nothing.
            return apkInfo == null ? null : apkInfo.createTrashItem();
        } else if (file.length() > LARGE_FILE_SIZE && typeList.contains(TrashType.LARGE_FILE)) {
            // Large files are stored as UninstalledAppTrashItem with the file name in packageName,
            // and are left unselected by default.
            UninstalledAppTrashItem item = new UninstalledAppTrashItem();
            item.trashType = TrashType.LARGE_FILE;
            item.filePath = file.getAbsolutePath();
            item.packageName = file.getName();
            item.type = FileTypeUtils.getFileType(item.filePath);
            item.size = file.length();
            item.fileCount = 1;
            item.isSelected = item.isSelectedDefault = false;
            return item;
        }
        return null;
    }

    private TrashItem newItem(TrashType type, File file) {
        // Types not given to the constructor produce no item.
        if (!typeList.contains(type)) {
            return null;
        }
        TrashItem item = new TrashItem();
        item.trashType = type;
        item.filePath = file.getAbsolutePath();
        item.size = file.length();
        item.fileCount = 1;
        return item;
    }

    private void put(TrashItem item) {
        // Whitelisted items are dropped before storing, and nothing is stored once a stop is
        // requested.
        if (item == null || stopRequested || TrashCleanWhiteManage.getInstance().isWhite(item)) {
            return;
        }
        // Only items that putTrash accepts count towards their type's size; a rejected item adds
        // nothing.
        if (trashesData.putTrash(item)) {
            Long size = typeSizes.get(item.trashType);
            // Sums as long: two empty folders of 4096 give 8192, and many large files cannot
            // overflow an int total.
            typeSizes.put(item.trashType, (size == null ? 0 : size) + item.size);
            if (AppConfig.DEBUG) {
                Logger.v("TrashScanner", "[trash_file] " + item);
            }
        }
    }
}
