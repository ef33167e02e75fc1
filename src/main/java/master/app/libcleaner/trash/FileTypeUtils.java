/*
 * Sorts a file into a small integer category based on the MIME type MimeTypes reports for its
 * name.
 */
package master.app.libcleaner.trash;

import android.text.TextUtils;

import master.app.libcleaner.utils.MimeTypes;

public final class FileTypeUtils {
    public static String getMimeType(String fileName) {
        return MimeTypes.getInstance().getMimeType(fileName);
    }
    
    /**
     * 获取文件主类型
     */
    public static int getFileType(String filePath) {
        int type = 0;
        String mimetype = FileTypeUtils.getMimeType(filePath);
        // A null or empty MIME type falls through this empty branch and leaves 0.
        if (TextUtils.isEmpty(mimetype)) {
        }
        else if (mimetype.startsWith("application")) {
            if ("application/vnd.android.package-archive".equals(mimetype)) {
                type = 5;
            }
            else if ("application/msword".equals(mimetype)
                    || "application/vnd.openxmlformats-officedocument.wordprocessingml.document"
                            .equals(mimetype)
                    || "application/vnd.openxmlformats-officedocument.wordprocessingml.template"
                            .equals(mimetype)
                    || "application/vnd.ms-excel".equals(mimetype)
                    || "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                            .equals(mimetype)
                    || "application/vnd.openxmlformats-officedocument.spreadsheetml.template"
                            .equals(mimetype)
                    || "application/vnd.ms-powerpoint".equals(mimetype)
                    || "application/vnd.openxmlformats-officedocument.presentationml.presentation"
                            .equals(mimetype)
                    || "application/vnd.openxmlformats-officedocument.presentationml.template"
                            .equals(mimetype)
                    || "application/vnd.openxmlformats-officedocument.presentationml.slideshow"
                            .equals(mimetype)) {
                type = 4;
            }
            else if ("application/x-flac".equals(mimetype)) {
                type = 2;
            }
        }
        else if (mimetype.startsWith("image")) {
            type = 1;
        }
        else if (mimetype.startsWith("video")) {
            type = 3;
        }
        else if (mimetype.startsWith("audio")) {
            type = 2;
        }
        else if (mimetype.startsWith("text")) {
            // Shares code 4 with office documents, so "text/plain" and a Word file land in the
            // same category.
            type = 4;
        }
        return type;
    }
}
