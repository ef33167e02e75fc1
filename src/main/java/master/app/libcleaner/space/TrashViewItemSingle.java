/*
 * Adapts one TrashItem to a list row: size, title and selection are read from the item, and
 * checking the row writes the item's isSelected flag and then tells the owning group.
 */
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

import master.app.libcleaner.trash.FileUtils;
import master.app.libcleaner.trash.TrashItem;

public class TrashViewItemSingle implements TrashViewItem {

	final TrashGroup mGroup;
    public final TrashItem mTrashItem;
    
    TrashViewItemSingle(TrashItem item, TrashGroup group) {
        mTrashItem = item;
        mGroup = group;
    }

    @Override
    public String getTitle() {
        return mTrashItem.pkgName;
    }

    @Override
    public long getTotalSize() {
        return mTrashItem.size;
    }

    @Override
    public long getSelectedSize() {
        // Counts either the whole item or nothing, since a single item is never half selected.
        return isChecked() ? getTotalSize() : 0;
    }

    @Override
    public boolean isChecked() {
        return mTrashItem.isSelected;
    }

    @Override
    public void onCheckedChanged(boolean isChecked, boolean isUserClicked) {
        // The flag is set before the group is notified, so the group sees the new value.
        mTrashItem.isSelected = isChecked;
        mGroup.onChildCheckedChanged();
    }

    @Override
    public String getStatus() {
        return FileUtils.formatFileSize(getTotalSize());
    }
    
    public Drawable getIcon() {
    	return null;
    }

    @Override
    public int compareTo(TrashViewItem another) {
        // Sorts by size, largest first: sizes 10 and 5 give -1 and equal sizes give 0, while any
        // other TrashViewItem type yields 1.
        int ret = 1;

        if (another instanceof TrashViewItemSingle) {
            TrashViewItemSingle item = (TrashViewItemSingle) another;

            if (getTotalSize() > item.getTotalSize()) {
                ret = -1;
            } else if (getTotalSize() >= item.getTotalSize()) {
                ret = 0;
            } else {
                ret = 1;
            }
        }

        return ret;
    }

    @Override
    public boolean isHalfChecked() {
        return false;
    }

    TrashItem getTrashItem() {
        return mTrashItem;
    }    
}
