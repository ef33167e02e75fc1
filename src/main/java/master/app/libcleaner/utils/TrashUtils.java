/*
 * Static helpers for a storage cleaner. They find mounted storage roots that hold at least one
 * entry, walk directory trees up to a depth limit to count files, total their bytes or collect
 * matching paths, and format byte counts as short strings. All recursive walkers use the same
 * depth rule: the start is level 0, each descent increments level, and a directory is listed only
 * while level stays below depth. The class holds no mutable state; every method works only on its
 * arguments.
 */
package master.app.libcleaner.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.storage.StorageManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import master.app.libcleaner.config.AppConfig;

public class TrashUtils {

	public static final int DEPTH_MAX = 10;
	/**
	 * With depth 4 the start directory and two levels of subdirectories beneath it are listed,
	 * because the start is listed at level 1 and listing stops once level reaches depth.
	 */
	public static final int DEPTH_DEFAULT = 4;
	/**
	 * 20 << 19 equals 10485760 bytes (10 MiB); when size checking is on, getFilePaths reports any
	 * file strictly larger than this whatever its suffix.
	 */
	public static final long LARGE_FILE_THRESHOLD = (20 << (20 - 1));

	public static int boolToInt(boolean v)
	{
		return v ? 1 : 0;
	}
	
	/**
	 * Any non-zero value maps to true, so intToBool(boolToInt(b)) returns b.
	 */
	public static boolean intToBool(int v)
	{
		return v != 0;
	}

	/**
	 * 获得SD卡路径
	 */
	@SuppressLint("NewApi")
    public static String[] findSDPaths(final Context context) {
		String[] paths = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			Method methodGetVolumePaths;
			StorageManager storageManager;
			try {
				storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
				// getVolumePaths is looked up by reflection; if it is absent or the call throws,
				// paths stays null and the fallback below is tried.
				methodGetVolumePaths = StorageManager.class.getMethod("getVolumePaths");
				methodGetVolumePaths.setAccessible(true);
				paths = (String[]) methodGetVolumePaths.invoke(storageManager);
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				if (AppConfig.DEBUG)
					e.printStackTrace();
			} catch (IllegalAccessException e) {
				if (AppConfig.DEBUG)
					e.printStackTrace();
			} catch (InvocationTargetException e) {
				if (AppConfig.DEBUG)
					e.printStackTrace();
			}
		}

		// The fallback is the primary external storage directory, used only when it is mounted and
		// exists.
		if (paths == null) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				File sdcardfile = Environment.getExternalStorageDirectory();
				if (sdcardfile.exists())
					paths = new String[] {sdcardfile.getAbsolutePath()};
			}
		}

		final ArrayList<String> result = new ArrayList<String>();
		// A candidate is kept only if it is a directory with at least one entry, so an empty or
		// unreadable mount is dropped.
		if (paths != null && paths.length > 0) {
			int len = paths.length;
			for (int i = 0; i < len; ++i) {
				File file = new File(paths[i]);
				if (file.isDirectory()) {
					String[] files = file.list();
					if (files != null && files.length > 0)
						result.add(paths[i]);
				}
			}
		}

		// Returns null rather than an empty array when nothing qualifies, so callers must check
		// for null; hasSdcard(null) returns false.
		return (result.isEmpty()) ? null : result.toArray(new String[result.size()]);
	}

	/**
	 * Returns {file count, total bytes}. A null or missing f yields {0, 0}, and a plain file
	 * yields {1, its length}.
	 */
	private static long[] getFileCountAndSize(final File f, int level, int depth) {
		long[] result = new long[2];

		if (f == null || !f.exists())
			return result;

		long count = 0, size = 0;

		if (f.isFile()) {
			count += 1;
			size += f.length();
		} else {
			++level;
			if (level < depth) {
				File[] fs = f.listFiles();
				if (fs != null) {
					long[] ret;
					for (File one : fs) {
						if (one.isFile()) {
							count += 1;
							size += one.length();
						} else {
							// Non-file children recurse; once the level limit is reached their
							// call returns zeros, so files below that level are not counted.
							ret = getFileCountAndSize(one, level, depth);
							count += ret[0];
							size += ret[1];
						}
					}
				}
			}
		}

		result[0] = count;
		result[1] = size;

		return result;
	}
	
	public static long[] getFileCountAndSizeWithDepth(final File f, int depth) {

		// A depth of 0 or less returns {0, 0} without touching the file system; a depth of 1
		// counts a plain file but lists no directory.
		if (depth <= 0)
			return new long[2];

		return getFileCountAndSize(f, 0, depth);
	}

    /**
     * f must be non-null. A directory is walked with the same level rule as getFileCountAndSize.
     * Suffixes match case-sensitively against the end of the absolute path, and a null suffix
     * array accepts every file.
     */
    public static ArrayList<String> getFilePaths(File f, int level, int depth, String[] suffixes, boolean checkSize) {

        ArrayList<String> result = new ArrayList<String>();

        if (f.isFile()) {
            String filename = f.getAbsolutePath();
            boolean addEnable = false;

            // The size test runs before the suffix test, so with checkSize a file over 10485760
            // bytes is returned even if no suffix matches.
            if (checkSize && f.length() > LARGE_FILE_THRESHOLD) {
                result.add(filename);
                return result;
            }

            if (null != suffixes) {
            	for (String suffix : suffixes) {
                    if (filename.endsWith(suffix)) {
                    	addEnable = true;
                        break;
                    }
                }
            	if (addEnable)
            		result.add(filename);
            	return result;
            }
            else {
            	result.add(filename);
            	return result;
            }
        }

        ++level;
        if (level < depth) {
            File[] fs = null;
            // An OutOfMemoryError while listing leaves fs null, so that directory contributes
            // nothing.
            try {
                fs = f.listFiles();
            } catch (OutOfMemoryError error) {
                // Ignore this special situation
            }

            if (null != fs && fs.length > 0) {
                	for (File one : fs) {
                    if (one.isFile()) {
                        String filename = one.getAbsolutePath();
            			boolean addEnable = false;

                        if (checkSize && one.length() > LARGE_FILE_THRESHOLD) {
                	            result.add(filename);
                                continue;
                        }

                        if (null != suffixes) {
                        	for (String suffix : suffixes) {
                                if (filename.endsWith(suffix)) {
                                	addEnable = true;
                                    break;
                                }
                            }
                        	if (addEnable)
                        		result.add(filename);
                        }
                        else {
                        	result.add(filename);
                        }
                    } else {
                        result.addAll(getFilePaths(one, level, depth, suffixes, checkSize));
                    }
                }
            }
        }

        return result;
    }

    
	/**
	 * Unlike getFileCountAndSize, children that are neither directory nor file are skipped instead
	 * of recursed into.
	 */
	private static long getFileSize(final File f, int level, int depth) {
		long size = 0;

		if (f == null || !f.exists())
			return size;

		if (f.isDirectory()) {
			++level;
			if (level < depth) {
				File[] fs = f.listFiles();
				if (fs != null) {
					for (int i = 0; i < fs.length; ++i) {
						if (fs[i].isDirectory()) {
							size += getFileSize(fs[i], level, depth);
						} else if (fs[i].isFile()) {
							size += fs[i].length();
						}
					}
				}
			}
		} else if (f.isFile()) {
			size += f.length();
		}

		return size;
	}

	public static long getFileSizeDefautDepth(final File f) {
		return getFileSize(f, 0, DEPTH_DEFAULT);
	}

	public static long getFileSizeWithDepth(final File f, int depth) {

		if (depth <= 0)
			return 0;

		return getFileSize(f, 0, depth);
	}

	/**
	 * Each step divides by 1024 once the value exceeds 900, so 950 bytes becomes 0.93KB, 1536
	 * becomes 1.5KB and 50000 becomes 48.8, printed as 49KB. String.format uses the default
	 * locale, so the decimal separator can vary.
	 */
	public static String getSizeString(long size) {
		String unit = "B";
		float fSize = (float) size;

		if (fSize > 900) {
			unit = "KB";
			fSize /= 1024;
		}
		if (fSize > 900) {
			unit = "MB";
			fSize /= 1024;
		}
		if (fSize > 900) {
			unit = "GB";
			fSize /= 1024;
		}
		if (fSize > 900) {
			unit = "TB";
			fSize /= 1024;
		}

		// Fewer decimals as the value grows: two below 1, one below 10, none from 10 up.
		if (fSize < 1.0f)
			return String.format("%.2f%s", fSize, unit);
		if (fSize < 10.0f)
			return String.format("%.1f%s", fSize, unit);
		if (fSize < 100.0f)
			return String.format("%.0f%s", fSize, unit);

		return String.format("%.0f%s", fSize, unit);
	}

    /**
     * 判断SD卡是否存在
     */
    public static boolean hasSdcard(final String[] paths) {
        // True when any path lists at least one entry; a null array, or paths that are missing or
        // empty, give false.
        if (null != paths) {
            for (String one : paths) {
                File path = new File(one);
                File[] files = path.listFiles();
                if (null != files && files.length > 0)
                    return true;
            }
        }
        return false;
    }
}
