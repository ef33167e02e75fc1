/*
 * Walks the file system to size, count and list files, formats byte counts for display, and finds
 * storage roots that hold something. The recursive walkers (computeFileSize behind getFileSize,
 * computeFileStats behind getFileStats, and listFilePaths) share one depth rule: a directory at
 * depth d is only opened while d + 1 is below the limit, so a limit of 1 reads nothing inside the
 * starting directory. Every call blocks on disk I/O and may recurse over many entries.
 */
package master.app.libcleaner.trash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import master.app.libcleaner.config.AppConfig;

/**
 * You should get result via new thread.
 */
public class FileUtils {
    /**
     * get file size
     * @param dir file or directory, searched up to 4 levels deep
     * @return size
     */
    public static long getFileSize(File dir) {
        // With a limit of 4, the start directory (depth 0) and subdirectories at depths 1 and 2
        // are opened; directories at depth 3 are reached but add nothing, since 3 + 1 < 4 fails.
        final int DEPTH_LIMIT = 4;
        return computeFileSize(dir, 0, DEPTH_LIMIT);
    }

    /**
     * format file size
     * @param size size in bytes
     */
    public static String formatFileSize(long size){
        // Each step divides by 1024 once the value passes 900, not 1024, so below TB the printed
        // number stays at or under 900, and 950 bytes prints as 0.93KB. Example: 1,500,000 bytes
        // becomes 1464.8 KB, then 1.43 MB, which is below 10 and prints with one decimal as 1.4MB.
        float fileSize = size;
        String unit = "B";
        if (fileSize > 900) {
            fileSize = fileSize / 1024;
            unit = "KB";
        }
        if (fileSize > 900) {
            fileSize = fileSize / 1024;
            unit = "MB";
        }
        if (fileSize > 900) {
            fileSize = fileSize / 1024;
            unit = "GB";
        }
        if (fileSize > 900) {
            fileSize = fileSize / 1024;
            unit = "TB";
        }

        String result;
        // Precision shrinks as the number grows: two decimals below 1, one below 10, none from 10
        // up; String.format uses the default locale, so the decimal mark may be a comma.
        if (fileSize < 1) {
            result = String.format("%.2f%s", fileSize, unit);
        } else if (fileSize < 10) {
            result = String.format("%.1f%s", fileSize, unit);
        } else if (fileSize < 100) {
            result = String.format("%.0f%s", fileSize, unit);
        } else {
            result = String.format("%.0f%s", fileSize, unit);
        }

        return result;
    }

    /**
     * get file list
     * @param dir : directory
     * @param depth : current depth
     * @param depthLimit : search depth limit
     * @param extensions : extensions filter, null means all file
     * @param filterLargeFile : include files larger than 10 MB regardless of extensions
     * 
     * @return paths
     */
    public static ArrayList<String> listFilePaths(File dir, int depth, int depthLimit,
            String[] extensions, boolean filterLargeFile) {
        ArrayList<String> paths = new ArrayList<String>();

        // A plain file passed as dir goes through the same filter as files found inside a
        // directory: over 10 MB (10,485,760 bytes) wins when filterLargeFile is set, otherwise a
        // case-sensitive suffix match against extensions, or any file when extensions is null; an
        // empty extensions array matches nothing but large files.
        if (dir.isFile()) {
            String path = dir.getAbsolutePath();
            if (filterLargeFile && 10 * 1024 * 1024 < dir.length()) {
                paths.add(path);
            } else if (extensions != null) {
                for (String extension : extensions) {
                    if (path.endsWith(extension)) {
                        paths.add(path);
                        break;
                    }
                }
            } else {
                paths.add(path);
            }
        } else if (depth + 1 < depthLimit) {
            File[] files = null;
            // Listing a very large directory can exhaust memory; that error is swallowed and the
            // directory is treated as empty, like one that cannot be listed, so the walk goes on
            // with its siblings.
            try {
                files = dir.listFiles();
            } catch (OutOfMemoryError e) {
                files = null;
            }
            
            if (files != null && 0 < files.length) {
                for (File file : files) {
                    if (file.isFile()) {
                        String path = file.getAbsolutePath();
                        if (filterLargeFile && 10 * 1024 * 1024 < file.length()) {
                            paths.add(path);
                        } else if (extensions != null) {
                            for (String extension : extensions) {
                                if (path.endsWith(extension)) {
                                    paths.add(path);
                                    break;
                                }
                            }
                        } else {
                            paths.add(path);
                        }
                    } else {
                        // Subdirectories recurse with depth + 1 and their results are appended in
                        // place, so paths come out in listFiles order, depth first.
                        paths.addAll(listFilePaths(file, depth + 1, depthLimit, extensions,
                                filterLargeFile));
                    }
                }
            }
        }
        return paths;
    }

    /**
     * Returns true as soon as one directory has any entry, file or subdirectory; null input and
     * missing or unreadable directories count as empty.
     */
    public static boolean hasFilesInDirs(String[] dirs) {
        boolean hasFiles = false;
        if (dirs == null) return hasFiles;
        for (String dir : dirs) {
            File[] files = new File(dir).listFiles();
            if (files != null && 0 < files.length) {
                hasFiles = true;
                break;
            }
        }
        return hasFiles;
    }
    
    /**
     * @return file count and total size
     */
    public static long[] getFileStats(File dir, int depthLimit) {
        // A non-positive limit returns {0, 0} without touching the disk; index 0 holds the file
        // count and index 1 the byte total.
        if (depthLimit <= 0) {
            return new long[2];
        }
        return computeFileStats(dir, 0, depthLimit);
    }
    
    private static long[] computeFileStats(File dir, int depth, int depthLimit) {
        long fileNum = 0;
        long fileSize = 0;
        // The do-while(false) is a breakable block: a null or missing dir, or one that cannot be
        // listed, breaks out with the zeros set above. Only regular files are counted, never the
        // directories themselves.
        do {
            if (dir == null || !dir.exists()) break;

            if (dir.isFile()) {
                fileNum = 1;
                fileSize = dir.length();
            } else if (depth + 1 < depthLimit) {
                File[] dirs = dir.listFiles();
                if (dirs == null) break;

                for (File file : dirs) {
                    if (file.isFile()) {
                        fileNum += 1;
                        fileSize += file.length();
                    } else {
                        long[] stats = computeFileStats(file, depth + 1, depthLimit);
                        fileNum += stats[0];
                        fileSize += stats[1];
                    }
                }
            }
        } while (false);
        return new long[] { fileNum, fileSize };
    }

    /**
     * @return root directories of storage volumes that are not empty, or null if none
     */
    @SuppressLint("NewApi")
    public static String[] getStoragePaths(Context context) {
        String[] storagePaths = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            try {
                StorageManager sm = (StorageManager) context
                        .getSystemService(Context.STORAGE_SERVICE);
                // getVolumePaths is looked up by reflection on StorageManager; any failure leaves
                // storagePaths null, so the primary external storage fallback below is used
                // instead.
                Method stroage_paths = StorageManager.class.getMethod("getVolumePaths");
                stroage_paths.setAccessible(true);
                storagePaths = (String[])stroage_paths.invoke(sm);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            } catch (IllegalAccessException e) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            } catch (InvocationTargetException e) {
                if (AppConfig.DEBUG) {
                    e.printStackTrace();
                }
            }
        }

        // Fallback: the primary external storage directory, only when its state is MEDIA_MOUNTED
        // and the directory exists.
        if (storagePaths == null) {
            String state = Environment.getExternalStorageState();
            if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
                File sd_dir = Environment.getExternalStorageDirectory();
                if (sd_dir.exists()) {
                    storagePaths = new String[] {
                            sd_dir.getAbsolutePath()
                    };
                }
            }
        }

        // Only directories with at least one entry are kept, and an empty result is returned as
        // null rather than an empty array, so callers must check for null.
        List<String> lsPaths = new ArrayList<String>();
        if (storagePaths != null && 0 < storagePaths.length) {
            for (String path : storagePaths) {
                File fDir = new File(path);
                if (fDir.isDirectory()) {
                    String[] subFiles = fDir.list();
                    if (subFiles != null && 0 < subFiles.length) {
                        lsPaths.add(path);
                    }
                }
            }
        }
        return lsPaths.isEmpty() ? null : lsPaths
                .toArray(new String[lsPaths.size()]);
    }

    /**
     * Recursion ends at regular files, at directories past the depth rule, and at entries that are
     * neither file nor directory, which add 0; an unlistable directory breaks out with 0.
     */
    private static long computeFileSize(File dir, int depth, int depthLimit){
        long size = 0;
        do {
            if (dir == null || !dir.exists()) break;
            if (dir.isDirectory()) {
                if (depth + 1 < depthLimit) {
                    File[] folds = dir.listFiles();
                    if (folds == null) break;
                    for (int i = 0; i < folds.length; i++) {
                        if (folds[i].isDirectory()) {
                            size += computeFileSize(folds[i], depth + 1, depthLimit);
                        } else if (folds[i].isFile()) {
                            size += folds[i].length();
                        }
                    }
                }
            } else if (dir.isFile()) {
                size = dir.length();
            }
        } while(false);
        return size;
    }
}
