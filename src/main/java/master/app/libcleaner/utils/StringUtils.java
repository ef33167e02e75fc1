/*
 * Text helpers for the sizes and app labels shown in lists.
 */
package master.app.libcleaner.utils;

import master.app.libcleaner.trash.FileUtils;

public class StringUtils {

    /**
     * Human readable size, the same form the trash lists show.
     */
    public static String formatBytes(long size) {
        return FileUtils.formatFileSize(size);
    }

    /**
     * App labels may carry no-break spaces and line breaks around them; they are dropped.
     */
    public static String trimAppName(String name) {
        if (name == null) {
            return null;
        }
        return name.replace('\u00A0', ' ').trim();
    }
}
