/*
 * Holds the result of one scan, split into quick and deep maps from trash type to item list, with
 * a running size total for each side. putTrash picks the side with isDeepTrash, appends the item
 * and adds its size. removeTrashItem recomputes the side and subtracts the size. Selected totals
 * are recomputed from isSelected each time, while getSize counts every item that was put. The maps
 * and lists are plain HashMap and ArrayList; only the totals are atomic.
 */
package master.app.libcleaner.trash;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.utils.Logger;

/**
 * 垃圾扫描数据。
 * 包括被选中项目列表
 */
public class TrashesData {
    /**
     * Changed by increaseSize and decreaseSize. decreaseSize is public, so callers can lower a
     * total without removing an item.
     */
    private AtomicLong mQuickSize = new AtomicLong();
    private AtomicLong mDeepSize = new AtomicLong();
    private final Map<TrashType, List<TrashItem>> mTrashQuick = new HashMap<TrashType, List<TrashItem>>();
    private final Map<TrashType, List<TrashItem>> mTrashDeep  = new HashMap<TrashType, List<TrashItem>>();
    private boolean mIsValid = false;
    private static final String TAG = "TrashesManager";

    private void increaseSize(long size, boolean isDeep) {
    	if (isDeep) {
    		mDeepSize.addAndGet(size);
    	} else {
    		mQuickSize.addAndGet(size);
    	}
    }
    
    /**
     * LARGE_FILE, VIDEO_FILE and IMAGE_FILE are always deep. APP_TRASH_FILE and UNINSTALLED_APP
     * are deep only when the item is an AppTrashItem whose cleanSuggest is CLEAN_SUGGEST_RESERVE.
     * Everything else is quick. removeTrashItem calls this again, so an item must classify the
     * same way as when it was put, or it won't be found.
     */
    public static boolean isDeepTrash(TrashItem item) {
        return (item.trashType == TrashType.LARGE_FILE
                || item.trashType == TrashType.VIDEO_FILE
                || item.trashType == TrashType.IMAGE_FILE || ((item.trashType == TrashType.APP_TRASH_FILE
                || item.trashType == TrashType.UNINSTALLED_APP)
                && (item instanceof AppTrashItem) && ((AppTrashItem) item).cleanSuggest == AppTrashItem.CLEAN_SUGGEST_RESERVE));
    }
    
    public void decreaseSize(long size, boolean isDeep) {
    	if (isDeep) {
    		mDeepSize.addAndGet(-size);
    	} else {
    		mQuickSize.addAndGet(-size);
    	}
    }

    /**
     * Collects the selected items of one side across all types. The order follows HashMap
     * iteration, so it is unspecified.
     */
    public List<TrashItem> getSelectedTrahItems(boolean deep){
        List<TrashItem> selectedItems = new ArrayList<TrashItem>();
        Map<TrashType, List<TrashItem>> data = deep ? mTrashDeep : mTrashQuick;
        if (!data.isEmpty()) {
            for (TrashType key : data.keySet()) {
                for (TrashItem item : data.get(key)) {
                    if (item.isSelected) {
                        selectedItems.add(item);
                        if (AppConfig.DEBUG) {
                            Logger.i(TAG, "select trashItem:" + item.toString());
                        }
                    }
                }
            }
        }
        return selectedItems;
    }

    /**
     * Sums only selected items, whereas getSize includes every item on that side.
     */
    public long getSelectedTrahSize(boolean deep){
        long selectedTrashesSize = 0l;
        
        List<TrashItem> selectedTrashes = getSelectedTrahItems(deep);
        
        for(TrashItem item : selectedTrashes){
            selectedTrashesSize += item.size;
        }
        
        return selectedTrashesSize;
    }
    

    public long getSize(boolean deep) {
    	return deep ? mDeepSize.get() : mQuickSize.get();
    }
    
    public Map<TrashType, List<TrashItem>> getTrashDeep() {
        return mTrashDeep;
    }

    public Map<TrashType, List<TrashItem>> getTrashQuick() {
        return mTrashQuick;
    }
    
    /**
     * Returns 0 when the type has no list on that side.
     */
    public long getTrashSizeByType(TrashType type, boolean deep) {
    	long trashSize = 0;
    	List<TrashItem> items = getTrashesByType(type, deep);
    	if (items == null || items.isEmpty()) {
          return trashSize;
        }
    	for (TrashItem item : items) {
            trashSize += item.size;
        }
        return trashSize;
    }
    
    /**
     * Returns null when no item of this type was ever put on that side.
     */
    public List<TrashItem> getTrashesByType(TrashType type, boolean deep) {
        return deep ? mTrashDeep.get(type) : mTrashQuick.get(type);
    }
    
    public boolean isCacheValid() {
        return mIsValid;
    }
    
    /**
     * 按默认处理样式加载check值。
     */
    public void loadCheckDefault(boolean isDeep) {
        // Resets each item's selection to its default, so installed APKs marked selected by
        // default become checked again.
        Map<TrashType, List<TrashItem>> data = isDeep ? mTrashDeep : mTrashQuick;
        for(TrashType type: data.keySet()) {
            for(TrashItem item : data.get(type)){
                item.isSelected = item.isSelectedDefault;
            }
        }
    }

    /**
     * Null items and items with size 0 or less are rejected with false. A type's list is created
     * on its first item. Nothing prevents adding the same item twice, in which case its size
     * counts twice.
     */
    public boolean putTrash(TrashItem trashItem){
        boolean isValid = false;
        if (trashItem != null && trashItem.size > 0) {
            final boolean isDeep = isDeepTrash(trashItem);
            List<TrashItem> items = getTrashesByType(trashItem.trashType, isDeep);
            if (items == null) {
                items = new ArrayList<TrashItem>();
                if (isDeep)
                    mTrashDeep.put(trashItem.trashType, items);
                else
                    mTrashQuick.put(trashItem.trashType, items);
            }
            items.add(trashItem);
            increaseSize(trashItem.size, isDeep);
            isValid = true;
        }
        return isValid;
    }
    
    /**
     * items.remove uses equals to find the item. The size is subtracted only when something was
     * actually removed, so a missing item leaves the totals unchanged.
     */
    public boolean removeTrashItem(TrashItem trashItem) {
        boolean result = false;
        if (trashItem == null) {
            return result;
        }
        final boolean isDeep = isDeepTrash(trashItem);
        final Map<TrashType, List<TrashItem>> trashTypes = isDeep ? mTrashDeep
                : mTrashQuick;
        final List<TrashItem> items = trashTypes.get(trashItem.trashType);
        if (items == null) {
            return result;
        }
        if ( (result = items.remove(trashItem)) )  {
            decreaseSize(trashItem.size, isDeep);
        }
        
        return result;
    }
    
    
    /**
     * 设置是否有效
     */
    public void setIsCacheValid(boolean isValid) {
        // The flag starts false, and this is its only setter.
        mIsValid = isValid;
    }

}
