/*
 * Top-level group of image-file trash that cannot be expanded. fillTrashes wraps each IMAGE_FILE
 * item in an ImageTrash leaf, adds it through addChildItem so the total grows, then sorts the
 * children. Each leaf is titled with the label of its AppTrashGroupItem.
 */
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.R;
import master.app.libcleaner.trash.AppTrashGroupItem;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;

public class TrashImageGroup extends TrashGroup {
	public TrashImageGroup() {
		super(null);
	}

	@Override
	public boolean canExpanded() {
		return false;
	}

	@Override
	public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
		List<TrashItem> items = trashes.get(TrashType.IMAGE_FILE);

		// A missing or empty list leaves the group with no children and zero size.
		if (items != null && !items.isEmpty()) {
			for (TrashItem item : items) {
				addChildItem(new ImageTrash(item, this));
			}

			// Ordering comes from the leaves' own compareTo.
			Collections.sort(mChildItems);
		}
	}

	@Override
	public Drawable getIcon() {
		return mContext.getResources()
				.getDrawable(R.mipmap.transhcleaning_pictrash);
	}

	@Override
	public String getTitle() {
		return mContext.getString(R.string.trash_clean_image_files);
	}

    public class ImageTrash extends TrashViewItemSingle {

        private AppTrashGroupItem mFileTrashItem;

        public ImageTrash(TrashItem item, TrashGroup parent) {
            super(item, parent);
            // Items that are not AppTrashGroupItem are rejected here with
            // IllegalArgumentException, so mFileTrashItem is set on every constructed leaf.
            if(!(item instanceof AppTrashGroupItem)) {
                throw new IllegalArgumentException("TrashVideoGroup only support FileTrashItem");
            }

            mFileTrashItem = (AppTrashGroupItem) item;
        }


        @Override
        public String getTitle() {
            return  mFileTrashItem.label;
        }
    }
}
