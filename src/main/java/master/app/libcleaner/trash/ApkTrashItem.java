/*
 * Trash item for one APK file. It is typed APK_FILE at construction and carries the version data
 * plus a flags bit mask that is tested with hasFlag.
 */
package master.app.libcleaner.trash;

import android.content.Context;
import android.graphics.drawable.Drawable;

import master.app.libcleaner.R;

public class ApkTrashItem extends TrashItem {
    public static final int FLAG_INSTALLED = 4;
    
    public int versionCode;
    public String versionName;
    public int flags;
    public long lastModified;
    
    public ApkTrashItem() {
        trashType = TrashType.APK_FILE;
    }
    
    public Drawable getIcon(Context context) {
        return context.getResources().getDrawable(R.mipmap.transhcleaning_apktrash);
    }
    
    /**
     * True only when every bit of flag is set in flags. Example: flags 5 (4 | 1) passes hasFlag(4)
     * and hasFlag(1). hasFlag(0) always returns true.
     */
    public boolean hasFlag(int flag) {
        if ((flags & flag) == flag) {
            return true;
        }
        return false;
    }
}
