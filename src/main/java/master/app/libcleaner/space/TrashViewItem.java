package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

/**
 * One row in the trash list. Its natural order sets the display order within a group.
 */
public interface TrashViewItem extends Comparable<TrashViewItem> {
    Drawable getIcon();

    String getTitle();

    long getTotalSize();

    /**
     * @return the size which is already selected to delete.
     */
    long getSelectedSize();

    boolean isChecked();

    /**
     * Single rows always return false.
     */
    boolean isHalfChecked();

    void onCheckedChanged(boolean isChecked, boolean isUserClicked);

    String getStatus();
}
