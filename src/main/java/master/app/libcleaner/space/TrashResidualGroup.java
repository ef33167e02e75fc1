/*
 * Top-level group of leftovers from uninstalled apps. fillTrashes buckets UNINSTALLED_APP items by
 * package name and turns each bucket into an AppResTrashGroup, a sub-group that cannot be
 * expanded, holds single leaves and is titled with its first item's app name. Each sub-group
 * derives its check state from its leaves, and this group derives its state from the sub-groups.
 */
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.R;
import master.app.libcleaner.trash.AppTrashItem;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;

public class TrashResidualGroup extends TrashGroup {

    public TrashResidualGroup() {
        super(null);
    }

    @Override
    public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
        List<TrashItem> items = trashes.get(TrashType.UNINSTALLED_APP);

        if (items != null && !items.isEmpty()) {
            // Grouping by pkgName makes items from one package, such as three leftover folders of
            // one app, a single row whose size is their sum.
            Map<String, ArrayList<TrashItem>> appTrashes = new HashMap<>();
            for (TrashItem item : items) {
                String pkgName = item.pkgName;
                ArrayList<TrashItem> trashItems;

                if (!appTrashes.containsKey(pkgName)) {
                    trashItems = new ArrayList<>();
                    appTrashes.put(pkgName, trashItems);
                } else {
                    trashItems = appTrashes.get(pkgName);
                }

                trashItems.add(item);
            }

            // HashMap iteration order is unspecified; the sort that follows sets the final order.
            for (String pkgName : appTrashes.keySet()) {
                addChildItem(new AppResTrashGroup(this, appTrashes.get(pkgName)));
            }

            setCheckStateByChild();
            Collections.sort(mChildItems);
        }
    }

    @Override
    public Drawable getIcon() {
        return mContext.getResources().getDrawable(R.mipmap.icon_trash_clean_residual);
    }

    @Override
    public String getTitle() {
        return mContext.getResources().getString(R.string.residual_uninstall_trash_item);
    }

    /**
     * True only for CLEAN_SUGGEST_CLEAN.
     */
    boolean isCleanSuggestMatched(int cleanSuggest) {
        return cleanSuggest == AppTrashItem.CLEAN_SUGGEST_CLEAN;
    }

    public static class AppResTrashGroup extends TrashGroup {

        /**
         * First item of the bucket. Buckets are never empty because each is created together with
         * the item that opened it.
         */
        public AppTrashItem mFirstItem;

        AppResTrashGroup(TrashGroup parent, ArrayList<TrashItem> trashItems) {
            super(parent);
            for (TrashItem item : trashItems) {
                addChildItem(new TrashViewItemSingle(item, this));
            }

            // Every item in a bucket is treated as an AppTrashItem; only the first is kept for the
            // title.
            mFirstItem = (AppTrashItem) trashItems.get(0);
            setCheckStateByChild();
        }

        @Override
        public boolean canExpanded() {
            return false;
        }

        /**
         * Calls clean on every item in the sub-group, selected or not.
         */
        void clean() {
            List<TrashItem> trashItems = getAllTrashItems();
            for (TrashItem trash : trashItems) {
                trash.clean();
            }
        }

        @Override
        public void fillTrashes(Map<TrashType, List<TrashItem>> trashItems) {
            //do nothing. All items has been filled
        }

        @Override
        public Drawable getIcon() {
            return mContext.getResources().getDrawable(R.mipmap.icon_trash_clean_residual_item);
        }

        @Override
        public String getTitle() {
            return mFirstItem.appName;
        }
    }
}
