/*
 * Plain record of one APK file's metadata, filled by ApkFileManager.parseApkInfo. createTrashItem
 * converts it into an ApkTrashItem and marks it installed when the package name is found on the
 * device.
 */
package master.app.libcleaner.trash;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.io.File;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.utils.PackageUtils;

public class ApkInfo {
    public String path;
    public String pkgName;
    public String label;
    public int versionCode;
    public String versionName;
    public long lastModified;
    public long size;
    /**
     * 1 when the archive's package info could not be read, otherwise 0. Copied into the trash
     * item's flags.
     */
    public int status;
    
    /**
     * Returns null when path is null or no longer names an existing regular file, so a stale cache
     * entry yields no trash item.
     */
    public ApkTrashItem createTrashItem() {
        if (path == null) {
            return null;
        }
        File apkFile = new File(path);
        if (!apkFile.exists() || !apkFile.isFile()) {
            return null;
        }
        ApkTrashItem apkTrashItem = new ApkTrashItem();
        apkTrashItem.filePath = path;
        apkTrashItem.isDir = false;
        apkTrashItem.flags = status;
        apkTrashItem.versionCode = versionCode;
        apkTrashItem.versionName = versionName;
        apkTrashItem.pkgName = pkgName;
        apkTrashItem.appName = label;
        apkTrashItem.lastModified = lastModified;
        apkTrashItem.fileCount = 1;
        apkTrashItem.size = size;
        apkTrashItem.isSelected = false;
        apkTrashItem.isSelectedDefault = false;
        // The installed check is by package name only, regardless of version. On a match, flags
        // are replaced with FLAG_INSTALLED rather than combined with it, so the status value is
        // dropped.
        if (pkgName != null) {
            final Context context = AppApplication.getInstance();
            PackageInfo pkgInfo = PackageUtils.getPkgInfo(context, pkgName);
            if (pkgInfo != null) {
                // 已安装的apk直接标记成已安装，默认选中
                apkTrashItem.flags = ApkTrashItem.FLAG_INSTALLED;
                apkTrashItem.isSelected = true;
                apkTrashItem.isSelectedDefault = true;
            }
        }
        return apkTrashItem;
    }
}
