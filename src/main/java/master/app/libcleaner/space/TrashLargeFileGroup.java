/*
 * Top-level group of large files that starts unchecked. fillTrashes wraps each LARGE_FILE item in
 * a LargeFileViewItem, derives the group's check state from the leaves and sorts them. Each leaf's
 * icon is chosen by its item's type code, and its title is the item's packageName field.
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
import master.app.libcleaner.utils.PackageUtils;

public class TrashLargeFileGroup extends TrashGroup {

	public TrashLargeFileGroup() {
		super(null);
        // Both the current and the default state start unselected for this group.
        mIsChecked = false;
        mIsCheckedDefault = false;
	}

	@Override
	public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
		List<TrashItem> items = trashes.get(TrashType.LARGE_FILE);

		if (items != null && !items.isEmpty()) {
			for (TrashItem item : items) {
				addChildItem(new LargeFileViewItem(item));
			}

            // Runs after all leaves are added, so the group's state reflects their starting
            // states.
            setCheckStateByChild();
			Collections.sort(mChildItems);
		}
	}

	@Override
	public Drawable getIcon() {
		return mContext.getResources().getDrawable(R.mipmap.icon_trash_clean_large_file);
	}

	@Override
	public String getTitle() {
		return mContext.getString(
				R.string.trash_clean_large_file, 10);
	}

	class LargeFileViewItem extends TrashViewItemSingle {
        final UninstalledAppTrashItem largeFileItem;

        @Override
        public Drawable getIcon() {
            Drawable drawable;
            // file type codes: 5 apk, 4 document, 2 audio, 1 image, 3 video
            if (largeFileItem.type == 5) {
                // For APK files, the icon comes from the package file at filePath; when that call
                // returns null, the generic APK icon is used instead.
                drawable = PackageUtils.getAppIcon(mContext,largeFileItem.filePath);
                if (null == drawable) {
                    drawable = mContext.getResources().getDrawable(R.mipmap.transhcleaning_apktrash);
                }
            } else if (largeFileItem.type == 4) {
                drawable = mContext.getResources().getDrawable(R.mipmap.transhcleaning_documenttrash);
            } else if (largeFileItem.type == 2) {
                drawable = mContext.getResources().getDrawable(R.mipmap.transhcleaning_musictrash);
            } else if (largeFileItem.type == 1) {
                drawable = mContext.getResources().getDrawable(R.mipmap.transhcleaning_pictrash);
            } else if (largeFileItem.type == 3) {
                drawable = mContext.getResources().getDrawable(R.mipmap.transhcleaning_videotrash);
            } else {
                drawable = mContext.getResources().getDrawable(R.mipmap.transhcleaning_othertrash);
            }
            return drawable;
        }

        public LargeFileViewItem(TrashItem item) {
			super(item, TrashLargeFileGroup.this);
			// Each item is cast to UninstalledAppTrashItem, so the LARGE_FILE list must hold only
			// that type or construction throws ClassCastException.
			largeFileItem = (UninstalledAppTrashItem) item;
		}

		@Override
		public String getTitle() {
			return largeFileItem.packageName;
		}
    }
}
