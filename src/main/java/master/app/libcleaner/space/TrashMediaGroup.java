/*
 * Top-level group that nests a video group and an image group. fillTrashes builds each sub-group
 * from the same trash map and adds it only when it found something, so the media total is the sum
 * of the non-empty sub-groups. Expanding or collapsing the group calls reportChildShowStatus.
 */
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.Map;

import master.app.libcleaner.R;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;

public class TrashMediaGroup extends TrashGroup {

	public static final int FLAG_MEDIA_VIDEO_SHOW = 1;
	public static final int FLAG_MEDIA_IMAGE_SHOW = 2;

	public TrashMediaGroup() {
		super(null);
	}

	@Override
	public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
		// A null or empty map leaves the group empty, and no sub-groups are built.
		if (trashes == null || trashes.isEmpty()) {
			return;
		}

		TrashVideoGroup groupVideo = new TrashVideoGroup();
		groupVideo.fillTrashes(trashes);
		// The sub-group is filled before it is added because addChildItem reads its size only at
		// that moment.
		if (groupVideo.getTotalSize() > 0) {
			addChildItem(groupVideo);
		}

		TrashImageGroup groupImage = new TrashImageGroup();
		groupImage.fillTrashes(trashes);
		if (groupImage.getTotalSize() > 0) {
			addChildItem(groupImage);
		}
	}

	@Override
	public Drawable getIcon() {
		return mContext.getResources().getDrawable(
				R.mipmap.icon_trash_clean_mediafiles);
	}

	@Override
	public String getTitle() {
		return mContext.getString(R.string.trash_clean_media_files);
	}

	@Override
	public void onGroupExpandStatusChanged(boolean isExpand) {
		super.onGroupExpandStatusChanged(isExpand);

		reportChildShowStatus();
	}


	public void reportChildShowStatus() {
		// Returns early when nothing was scanned or there are no children.
		if (mScannedTotalSize <= 0
				|| mChildItems == null
				|| mChildItems.isEmpty()) {
			return;
		}

		for (TrashViewItem item : mChildItems) {

			if (item instanceof TrashVideoGroup) {
			} else if (item instanceof TrashImageGroup) {
			}
		}

	}
}
