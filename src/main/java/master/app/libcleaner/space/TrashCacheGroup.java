/*
 * Builds the app cache group from scanned cache files, with one child group per app. fillTrashes
 * buckets the APP_TRASH_FILE items by package name and looks up each package's app info. For each
 * package it adds an AppCacheGroup whose children are one AppCacheItem per file; a package whose
 * lookup throws NameNotFoundException is left out. Each AppCacheGroup starts checked and then
 * takes its check state from its children, and both levels sort their children once they are
 * filled.
 */
package master.app.libcleaner.space;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.R;
import master.app.libcleaner.compat.AppInfoCompat;
import master.app.libcleaner.compat.AppManagerCompat;
import master.app.libcleaner.trash.AppTrashItem;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;

public class TrashCacheGroup extends TrashGroup {

    @Override
    public String getTitle() {
        return mContext.getResources().getString(R.string.cache_trash_item);
    }

    /**
     * Shared singleton, used here only for the package lookups in fillTrashes.
     */
    private final AppManagerCompat mAppMgr = AppManagerCompat.getInstance();

    public TrashCacheGroup() {
        super(null);
    }

    @Override
    public void fillTrashes(Map<TrashType, List<TrashItem>> typeItems) {
        List<TrashItem> items = typeItems.get(TrashType.APP_TRASH_FILE);
        if (null != items && !items.isEmpty()) {
            // A HashMap keeps no order, so packages are visited unordered; the sort at the end
            // sets the final order.
            Map<String, ArrayList<TrashItem>> map = new HashMap<>();
            // first categories the cache items
            for (TrashItem item : items) {
                String pkgName = item.pkgName;
                ArrayList<TrashItem> pkgItems;
                // The first item of a package creates that package's list; items for packages p,
                // q, p give two lists, of sizes 2 and 1.
                if (!map.containsKey(pkgName)) {
                    pkgItems = new ArrayList<>();
                    map.put(pkgName, pkgItems);
                } else {
                    pkgItems = map.get(pkgName);
                }
                pkgItems.add(item);
            }

            // generate AppCacheGroup for every package

            for (String pkgName : map.keySet()) {
                try {
                    // A NameNotFoundException here skips the whole package, so none of its files
                    // show up in this group.
                    AppInfoCompat app = mAppMgr.getAppInfo(pkgName);
                    ArrayList<TrashItem> pkgItems = map.get(pkgName);
                    AppCacheGroup group = new AppCacheGroup(pkgName, this, app, pkgItems);
                    addChildItem(group);
                } catch (PackageManager.NameNotFoundException e) {
                }
            }
        }
        // Runs even when no items were found, unlike the early exit in TrashApkGroup.
        setCheckStateByChild();
        Collections.sort(mChildItems);
    }

    @Override
    public Drawable getIcon() {
        return mContext.getResources().getDrawable(R.mipmap.icon_trash_clean_cache);
    }

    static class AppCacheGroup extends TrashGroupWithIndicator {

        private final AppInfoCompat appInfo;

        AppCacheGroup(String pkgName, TrashGroup parent, AppInfoCompat appInfo, ArrayList<TrashItem> pkgItems) {
            super(parent);
            this.appInfo = appInfo;

            // Both flags start true; setCheckStateByChild below then recomputes the current flag
            // from the children.
            this.mIsCheckedDefault = true;

            this.mIsChecked = true;

            for (TrashItem cacheFileItem : pkgItems) {
                AppCacheItem item = new AppCacheItem(cacheFileItem, this);
                addChildItem(item);
            }
            setCheckStateByChild();
            Collections.sort(mChildItems);
        }

        @Override
        public String getTitle() {
            // A null appInfo gives an empty title here and a null icon below.
            return (null == appInfo ? "" : appInfo.getLabel());
        }

        @Override
        public Drawable getIcon() {
            return (null == appInfo ? null : appInfo.getIcon());
        }

        @Override
        public void fillTrashes(Map<TrashType, List<TrashItem>> typeItems) {
        }

        @Override
        public int compareTo(TrashViewItem another) {
            // Any TrashSysCacheGroup compares as smaller, so it sorts ahead of this group; every
            // other item uses the parent ordering.
            if (another instanceof TrashSysCacheGroup)
                return 1;
            else {
                return super.compareTo(another);
            }
        }

        class AppCacheItem extends TrashViewItemSingle {


            @Override
            public String getTitle() {
                // The cast throws ClassCastException if the wrapped item is not an AppTrashItem.
                return ((AppTrashItem) mTrashItem).itemName;
            }

            @Override
            public Drawable getIcon() {
                return mContext.getResources().getDrawable(R.mipmap.icon_trash_clean_cache_item);
            }

            public AppCacheItem(TrashItem item, TrashGroup parent) {
                super(item, parent);
            }
        }
    }

    /**
     * True only for CLEAN_SUGGEST_CLEAN; any other suggestion value gives false.
     */
    boolean isCleanSuggestMatched(int cleanSuggest) {
        return cleanSuggest == AppTrashItem.CLEAN_SUGGEST_CLEAN;
    }
}
