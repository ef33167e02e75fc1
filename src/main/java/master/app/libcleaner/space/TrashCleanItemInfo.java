/*
 * Base record for one whitelist entry: full path, package name, type code, display name and file
 * size, with the icon left to subclasses. The type is one of RAM, CACHE, REMAIN or APK, and it
 * decides which map and key TrashCleanWhiteManage files the entry under. getId returns 0 for every
 * entry.
 */
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

import master.app.libcleaner.compat.AppManagerCompat;

public abstract class TrashCleanItemInfo {
    public String path;//全路径
    public String pkg;//包名
    public int type;//类型
    public String name;

    public abstract Drawable getIcon(AppManagerCompat appMgr);//获取图标

    public long size;//文件大小

    public long getId() {

        return 0;
    }

    public final static int RAM = 0X0001;
    public final static int CACHE = 0X0002;
    public final static int REMAIN = 0X0003;
    public final static int APK = 0X0004;

    public final static String TYPE_PATH = "path";
    public final static String TYPE_PKG = "pkg";
    public final static String TYPE = "type";
    public final static String TYPE_ZISE = "size";
    public final static String TYPE_NAME = "name";

    @Override
    public String toString() {
        return "type-->" + type + "---path--->" + path + "---pkg--->" + pkg + "---size--->" + size;
    }
}
