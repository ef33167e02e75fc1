/*
 * Top-level group of per-app system cache. fillTrashes resolves each APP_CACHE item's package
 * through AppManagerCompat, wraps it in an AppViewItem and drops items whose package is not found.
 * It then derives the check state and sorts the children.
 */
package master.app.libcleaner.space;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.R;
import master.app.libcleaner.compat.AppManagerCompat;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;

public class TrashSysCacheGroup extends TrashGroup {

    private final AppManagerCompat mAppMgr;

    public TrashSysCacheGroup() {
        super(null);
        mAppMgr = AppManagerCompat.getInstance();
    }

    /**
     * Always returns -1, so this group reports itself as preceding any item it is compared with
     * instead of ordering by size.
     */
    @Override
    public int compareTo(TrashViewItem another) {
        return -1;
    }

    @Override
    public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
        List<TrashItem> items = trashes.get(TrashType.APP_CACHE);

        // With no APP_CACHE entries the group stays empty with zero size and remains unchecked.
        if (items != null && !items.isEmpty()) {
            for (TrashItem item : items) {
                try {
                    addChildItem(new AppViewItem(item, mAppMgr.getAppInfo(item.pkgName), this));
                } catch (PackageManager.NameNotFoundException e) {
                    // skip packages that can no longer be resolved
                }
            }

            setCheckStateByChild();
            Collections.sort(mChildItems);
        }
    }

    @Override
    public Drawable getIcon() {
        return mContext.getResources().getDrawable(R.mipmap.icon_trash_clean_system_cache);
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.trash_clean_cache_sys_title);
    }
}
