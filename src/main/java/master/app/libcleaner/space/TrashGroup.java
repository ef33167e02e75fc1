/*
 * Models one node in a tree of cleanable trash. A group holds child view items, which are nested
 * groups or single leaf items, keeps a running total of their sizes, and tracks a checked or
 * half-checked selection state. Subclasses fill children in fillTrashes through addChildItem, so
 * mScannedTotalSize grows with each child. Checking a node pushes the state down to all its
 * children, then walks up through onChildCheckedChanged so each ancestor recomputes its own state.
 * Selection queries recurse only along checked or half-checked branches, and remove deletes an
 * item anywhere below and subtracts its size from the totals.
 */
package master.app.libcleaner.space;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.trash.FileUtils;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.utils.Logger;

public abstract class TrashGroup implements TrashViewItem {

    /**
     * Set only by markScannedCompleted and read through isScannedCompleted.
     */
    private boolean mScanFinished;
    /**
     * Null for top-level groups; check-state changes and removed sizes are passed upward through
     * it.
     */
    protected final TrashGroup mParent;
    /**
     * Checked and half-checked are kept mutually exclusive by onCheckedChanged and
     * setCheckStateByChild: a fully selected node is checked and a partly selected one is
     * half-checked.
     */
    boolean mIsChecked;
    /**
     * Size handed to markScannedCompleted, stored apart from mScannedTotalSize.
     */
    long mSizeMarkFinished;

    /**
     * Each entry is either a TrashGroup or a TrashViewItemSingle; the recursive getters treat
     * anything that is not a TrashGroup as a leaf.
     */
    protected List<TrashViewItem> mChildItems = new ArrayList<>();
    /**
     * Sum of each child's getTotalSize at the moment it was added; addChildItem and remove keep it
     * in step, and it is never recomputed from the children.
     */
    protected long mScannedTotalSize = 0;
    /**
     * Subclasses whose items start unselected set this to false along with mIsChecked.
     */
    boolean mIsCheckedDefault = true;
    boolean mIsHalfChecked = false;
    /**
     * Application context, used by subclasses for icons and strings.
     */
    protected final Context mContext = AppApplication.getInstance();

    TrashGroup(TrashGroup parent) {
        this.mParent = parent;
    }

    /**
     * Children must go through here rather than straight into mChildItems, or their size is
     * missing from getTotalSize, getSelectedSize, getStatus and sorting. The child's size is read
     * once, so a child group must be filled before it is added.
     */
    protected void addChildItem(TrashViewItem item) {
        mChildItems.add(item);
        mScannedTotalSize += item.getTotalSize();
    }

    public boolean canExpanded() {
        return true;
    }

    /**
     * Orders groups by descending total size, so Collections.sort puts the largest first: 500
     * against 200 gives -1, placing the 500 group ahead. Any item that is not a TrashGroup
     * compares as -1, so this group goes ahead of it.
     */
    @Override
    public int compareTo(TrashViewItem another) {
        int compared = -1;
        if (another instanceof TrashGroup) {
            TrashGroup anotherGroup = (TrashGroup) another;
            if (mScannedTotalSize < anotherGroup.mScannedTotalSize) {
                compared = 1;
            } else if (mScannedTotalSize > anotherGroup.mScannedTotalSize) {
                compared = -1;
            } else {
                compared = 0;
            }
        }

        return compared;
    }

    public abstract void fillTrashes(Map<TrashType, List<TrashItem>> trashes);

    /**
     * Flattens the subtree depth-first into its leaves; non-group children are assumed to be
     * TrashViewItemSingle and are cast as such.
     */
    public final List<TrashViewItemSingle> getAllLeafViewItems() {
        ArrayList<TrashViewItemSingle> allTrashes = new ArrayList<>();
        for (TrashViewItem viewItem : mChildItems) {
            if (viewItem instanceof TrashGroup) {
                allTrashes.addAll(((TrashGroup) viewItem).getAllLeafViewItems());
            } else {
                allTrashes.add((TrashViewItemSingle) viewItem);
            }
        }

        return allTrashes;
    }

    /**
     * Same walk as getAllLeafViewItems, but it yields each leaf's underlying TrashItem and skips
     * children that are neither groups nor singles.
     */
    public ArrayList<TrashItem> getAllTrashItems() {
        ArrayList<TrashItem> allTrashes = new ArrayList<>();
        for (TrashViewItem viewItem : mChildItems) {
            if (viewItem instanceof TrashGroup) {
                allTrashes.addAll(((TrashGroup) viewItem).getAllTrashItems());
            } else if (viewItem instanceof TrashViewItemSingle) {
                allTrashes.add(((TrashViewItemSingle) viewItem).mTrashItem);
            }
        }

        return allTrashes;
    }

    public final List<TrashViewItem> getChildItems() {
        return this.mChildItems;
    }

    /**
     * Sums fileCount over every TrashItem in the subtree, whether selected or not.
     */
    public int getFilesCount() {
        int count = 0;
        List<TrashItem> allItems = this.getAllTrashItems();
        for (TrashItem item : allItems) {
            count += item.fileCount;
        }

        return count;
    }

    /**
     * A checked group contributes its whole total without visiting children, and an unchecked one
     * gives 0. A half-checked group sums its children's selected sizes: with a checked child of
     * 300 and an unchecked child of 200 it returns 300.
     */
    @Override
    public long getSelectedSize() {
        long result = 0;
        if (isChecked()) {
            result = mScannedTotalSize;
        } else if (isHalfChecked()) {
            for (TrashViewItem viewItem : mChildItems) {
                result += viewItem.getSelectedSize();
            }
        }

        return result;
    }

    /**
     * Looks only at the children's states, not this node's own: it takes checked leaves and
     * descends into child groups that are checked or half-checked.
     */
    public ArrayList<TrashItem> getSelectedTrashItems() {
        ArrayList<TrashItem> allTrashes = new ArrayList<>();
        for (TrashViewItem viewItem : mChildItems) {
            if (viewItem instanceof TrashGroup) {
                if ((viewItem.isChecked() || viewItem.isHalfChecked())) {
                    allTrashes.addAll(((TrashGroup) viewItem).getSelectedTrashItems());
                }
            } else if (viewItem instanceof TrashViewItemSingle) {
                if (viewItem.isChecked()) {
                    allTrashes.add(((TrashViewItemSingle) viewItem).mTrashItem);
                }
            }
        }

        return allTrashes;
    }

    /**
     * Returns the fewest nodes that cover the selection. A checked node returns just itself. A
     * half-checked node takes checked children whole and recurses into half-checked child groups.
     * An unchecked node gives an empty list.
     */
    public ArrayList<TrashViewItem> getSelectedTrashViewItems() {
        ArrayList<TrashViewItem> allTrashes = new ArrayList<>();

        if (isChecked()) {
            allTrashes.add(this);
            return allTrashes;
        } else if (isHalfChecked()) {
            for (TrashViewItem viewItem : mChildItems) {
                if (viewItem instanceof TrashGroup) {
                    if (viewItem.isChecked()) {
                        allTrashes.add(viewItem);
                    } else if (viewItem.isHalfChecked()) {
                        allTrashes.addAll(((TrashGroup) viewItem).getSelectedTrashViewItems());
                    }
                } else if (viewItem instanceof TrashViewItemSingle) {
                    if (viewItem.isChecked()) {
                        allTrashes.add(viewItem);
                    }
                }
            }
        }

        return allTrashes;
    }

    @Override
    public String getStatus() {
        return FileUtils.formatFileSize(mScannedTotalSize);
    }

    /**
     * brief: The total size this group scanned.
     *
     * @return The total size.
     */
    @Override
    public long getTotalSize() {
        return mScannedTotalSize;
    }

    @Override
    public boolean isChecked() {
        return mIsChecked;
    }

    @Override
    public boolean isHalfChecked() {
        return mIsHalfChecked;
    }

    /**
     * Whether this node finished scanning
     *
     * @return true if the scan is finished
     */
    final boolean isScannedCompleted() {
        return mScanFinished;
    }

    /**
     * Mark this node finished scan
     */
    final void markScannedCompleted(long sizeScanned) {
        // Debug builds log the size with this group's and its parent's titles, printing "null" or
        // "no" in place of a missing title or parent.
        if (AppConfig.DEBUG) {
            Logger.d("TrasHGroup", "size" + sizeScanned + "\n" + "title" + (getTitle() == null ? "null" : getTitle()) + "\n" + "parent" + (mParent == null ? "no" : (mParent.getTitle() == null ? "null" : mParent.getTitle())));
        }
        mSizeMarkFinished = sizeScanned;

        mScanFinished = true;
    }

    /**
     * Gives this node and, through the loop, its whole subtree the same state, clearing
     * half-checked. Children get recursion=false so they do not each notify upward. Only the node
     * called with recursion=true starts the single walk up.
     */
    @Override
    public void onCheckedChanged(boolean isChecked, boolean recursion) {
        mIsChecked = isChecked;
        mIsHalfChecked = false;
        for (TrashViewItem item : mChildItems) {
            item.onCheckedChanged(isChecked, false);
        }
        if (mParent != null && recursion) {
            mParent.onChildCheckedChanged();
        }
    }

    /**
     * Recomputes this node from its children, then repeats at each ancestor up to the root.
     */
    public void onChildCheckedChanged() {
        setCheckStateByChild();
        if (mParent != null) {
            mParent.onChildCheckedChanged();
        }
    }

    public void onGroupExpandStatusChanged(boolean isExpand) {

    }

    /**
     * Removes viewItem if it is a direct child; otherwise it tries each child group in turn and
     * stops at the first that removes it. The size is read before removal.
     */
    boolean remove(TrashViewItem viewItem) {
        final long sizeRemoved = viewItem.getTotalSize();

        boolean removed = false;

        if (mChildItems.contains(viewItem)) {
            mChildItems.remove(viewItem);
            mScannedTotalSize -= sizeRemoved;
            removed = true;
        } else {
            for (TrashViewItem item : mChildItems) {
                if (item instanceof TrashGroup) {
                    if (((TrashGroup) item).remove(viewItem)) {
                        removed = true;
                        break;
                    }
                }
            }
        }

        // Each level deducts the size from its parent. In a chain root→A→B where B holds the item,
        // B deducts from itself and from A, and A deducts from root.
        if (removed && mParent != null) {
            mParent.mScannedTotalSize -= sizeRemoved;
        }

        return removed;
    }

    /**
     * The group is checked only if every child is checked and none is half-checked. It is
     * half-checked if some child is checked or half-checked but not all are fully checked. The
     * loop stops once both flags are settled. With no children allChildChecked stays true, so an
     * empty group becomes checked.
     */
    protected void setCheckStateByChild() {
        boolean allChildChecked = true;
        boolean anyChildChecked = false;

        for (TrashViewItem viewItem : mChildItems) {
            if (!anyChildChecked && (viewItem.isChecked() || viewItem.isHalfChecked())) {
                anyChildChecked = true;
            }
            if (allChildChecked && (!viewItem.isChecked() || viewItem.isHalfChecked())) {
                allChildChecked = false;
            }
            if (anyChildChecked && !allChildChecked) {
                break;
            }
        }
        mIsChecked = allChildChecked;
        mIsHalfChecked = anyChildChecked && !allChildChecked;
    }

    /**
     * Groups whose total is zero or less are hidden.
     */
    public boolean shouldBeDisplayed() {
        return mScannedTotalSize > 0;
    }
}
