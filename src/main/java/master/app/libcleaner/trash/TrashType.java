/*
 * Kinds of trash the scanner reports. isFileTrashType and isVideoType sort them into groups.
 */
package master.app.libcleaner.trash;

public enum TrashType {
    /**
     * 孤立（空）目录
     */
    EMPTY_FOLDER,
    /**
     * 已经卸载的应用
     */
    UNINSTALLED_APP,
    /**
     * 应用遗留文件
     */
    APP_TRASH_FILE,
    APP_TRASH_REGULAR_FILE,
    THUMBNAIL,
    LOG_FILE,
    TEMP_FILE,
    /**
     * apk安装包
     */
    APK_FILE,
    /**
     * 大文件
     */
    LARGE_FILE,
    /**
     * 数据缓存
     */
    APP_CACHE,
    /**
     * 内存
     */
    APP_MEM,
    /**
     * 视频
    */
    VIDEO_FILE,
    /**
     * 图片
     */
    IMAGE_FILE;
    
    /**
     * False for six types: cache, memory, uninstalled app, app trash file, video and image. Every
     * other type, including LARGE_FILE, APK_FILE and APP_TRASH_REGULAR_FILE, returns true.
     */
    public boolean isFileTrashType() {
        switch (this) {
        case APP_CACHE:
        case APP_MEM:
        case UNINSTALLED_APP:
        case APP_TRASH_FILE:
        case VIDEO_FILE:
        case IMAGE_FILE:
            return false;
        default:
            return true;
        }
    }
    
    /**
     * True for VIDEO_FILE alone.
     */
    public boolean isVideoType() {
        switch (this) {
        case VIDEO_FILE:
            return true;
        default:
            return false;
        }
    }
    
}
