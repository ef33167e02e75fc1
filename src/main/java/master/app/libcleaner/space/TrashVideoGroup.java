/*
 * Builds a video-trash group that starts unchecked and cannot expand, filled with one row per
 * VIDEO_FILE item from the scan map. Rows show a fixed video icon and use the item's package name
 * as their title.
 */
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.R;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.UninstalledAppTrashItem;

public class TrashVideoGroup extends TrashGroup {

	public TrashVideoGroup() {
		super(null);
		// the group is unchecked by default
        mIsChecked = false;
        mIsCheckedDefault = false;
	}

	@Override
	public String getTitle() {
		return mContext.getString(R.string.trash_clean_video_file);
	}

	@Override
	public Drawable getIcon() {
		return mContext.getResources().getDrawable(R.mipmap.transhcleaning_videotrash);
	}

	@Override
	public boolean canExpanded() {
		return false;
	}

	@Override
	public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
		List<TrashItem> list = trashes.get(TrashType.VIDEO_FILE);

		if (list != null && !list.isEmpty()) {
			for (TrashItem item : list) {
				// VideoViewItem throws IllegalArgumentException for any item that is not an
				// UninstalledAppTrashItem, so every entry in this list must be one.
				addChildItem(new VideoViewItem(item));
			}

			// Rows inherit TrashViewItemSingle.compareTo, so larger items come first.
			Collections.sort(mChildItems);
		}
	}

	class VideoViewItem extends TrashViewItemSingle {
		final UninstalledAppTrashItem fileItem;

		VideoViewItem(TrashItem item) {
			super(item, TrashVideoGroup.this);
			
			if (!(item instanceof UninstalledAppTrashItem)) {
				throw new IllegalArgumentException("TrashVideoGroup only support FileTrashItem");
			}
			
			this.fileItem = (UninstalledAppTrashItem) item;
		}
		
		public Drawable getIcon() {
			return TrashVideoGroup.this.mContext.getResources()
					.getDrawable(R.mipmap.transhcleaning_videotrash);
		}
		
		public String getTitle() {
			return fileItem.packageName;
		}
	}

    /**
     * Writes the inherited scanned-total field directly with the caller's value.
     */
    public void setSize(long size) {
        mScannedTotalSize = size;
    }
}
