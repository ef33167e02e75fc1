/*
 * Deletes a file or a whole folder tree, depth first.
 */
package master.app.libcleaner.utils;

import java.io.File;

public class FileHelper {

    /**
     * Deletes a file, or a folder with everything below it. The children come from the given
     * file's own listFiles, so an OptimizerFile deletes through its own delete().
     */
    public static boolean deleteFile(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    // Children go first because a folder is only removed once it is empty. Their
                    // own results are ignored, so the return value says only whether the given
                    // file itself went.
                    deleteFile(child);
                }
            }
        }
        return file.delete();
    }
}
