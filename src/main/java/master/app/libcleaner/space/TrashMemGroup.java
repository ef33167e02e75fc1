/*
 * Top-level group of per-app memory trash. fillTrashes looks up each APP_MEM item's package
 * through AppManagerCompat and wraps the item with that app info in an AppViewItem. It then
 * derives the group's check state from the children and sorts them by their own comparison.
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

public class TrashMemGroup extends TrashGroup {

    private final AppManagerCompat mAppMgr;

    public TrashMemGroup() {
        super(null);
        mAppMgr = AppManagerCompat.getInstance();
    }

    @Override
    public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
        List<TrashItem> items = trashes.get(TrashType.APP_MEM);

        if (items != null && !items.isEmpty()) {
            for (TrashItem item : items) {
                // An item whose package lookup throws NameNotFoundException is dropped, so it adds
                // neither a row nor any size.
                try {
                    addChildItem(new AppViewItem(item, mAppMgr.getAppInfo(item.pkgName), this));
                } catch (PackageManager.NameNotFoundException e) {
                    // skip packages that can no longer be resolved
                }
            }

            // Runs after every child is added, so the state covers the full list.
            setCheckStateByChild();
            Collections.sort(mChildItems);
        }
    }

    @Override
    public Drawable getIcon() {
        return mContext.getResources().getDrawable(R.mipmap.icon_trash_clean_memory);
    }

    @Override
    public String getTitle() {
        return mContext.getResources().getString(R.string.memory_trash_item);
    }

}
