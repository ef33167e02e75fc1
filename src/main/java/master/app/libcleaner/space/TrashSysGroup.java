/*
 * Builds the system-trash group: fillTrashes picks the thumbnail, temporary-file, log and
 * empty-folder lists out of the scan result map and wraps each non-empty one in a TrashSys child,
 * which in turn wraps every trash item in a single-item row. Each child carries its own title,
 * icon resource and HTML-parsed dialog message; the three non-thumbnail kinds share one message
 * template with the title filled in. After all children exist, the group derives its check state
 * from them and sorts them into a fixed type order.
 */
package master.app.libcleaner.space;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.R;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;

public class TrashSysGroup extends TrashGroup {

	public TrashSysGroup() {
		super(null);
	}

	@Override
	public String getTitle() {
		return mContext.getResources().getString(R.string.system_trash_item);
	}

	@Override
	public Drawable getIcon() {
		return mContext.getResources().getDrawable(R.mipmap.icon_trash_clean_sys);
	}

	@Override
	public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
		Resources res = mContext.getResources();

		// thumbnail
		List<TrashItem> list = trashes.get(TrashType.THUMBNAIL);
		String title;
		Spanned msg;
		int iconRes;
		// A missing or empty list adds no child, so the group can end up with anywhere from zero
		// to four children.
		if (list != null && !list.isEmpty()) {
			title = res.getString(R.string.trash_type_thumbnail);
			msg = Html.fromHtml(res.getString(
					R.string.trash_clean_sys_thumbnail_dialog_content));
			iconRes = R.mipmap.transhcleaning_pictrash;
			addChildItem(new TrashSys(this, list, title, iconRes,
					TrashType.THUMBNAIL, msg));
		}
		// temporary file
		list = trashes.get(TrashType.TEMP_FILE);
		if (list != null && !list.isEmpty()) {
			title = res.getString(R.string.tarsh_type_temporary_file);
			msg = Html.fromHtml(res.getString(
					R.string.trash_clean_sys_other_dialog_content, title));
			iconRes = R.mipmap.icon_trash_clean_temp;
			addChildItem(new TrashSys(this, list, title, iconRes,
					TrashType.TEMP_FILE, msg));
		}
		// log
		list = trashes.get(TrashType.LOG_FILE);
		if (list != null && !list.isEmpty()) {
			title = res.getString(R.string.tarsh_type_log_file);
			msg = Html.fromHtml(res.getString(
					R.string.trash_clean_sys_other_dialog_content, title));
			iconRes = R.mipmap.icon_trash_clean_log;
			addChildItem(new TrashSys(this, list, title, iconRes,
					TrashType.LOG_FILE, msg));
		}
		// empty folder
		list = trashes.get(TrashType.EMPTY_FOLDER);
		if (list != null && !list.isEmpty()) {
			title = res.getString(R.string.tarsh_type_emptyu_file);
			msg = Html.fromHtml(res.getString(
					R.string.trash_clean_sys_other_dialog_content, title));
			iconRes = R.mipmap.icon_trash_clean_empty_folder;
			addChildItem(new TrashSys(this, list, title, iconRes,
					TrashType.EMPTY_FOLDER, msg));
		}
		// Placed after every addChildItem call so it works on the full child list.
		setCheckStateByChild();
		// The order comes from TrashSys.compareTo, not from the order in which the children were
		// added.
		Collections.sort(mChildItems);
	}

	public static class TrashSys extends TrashGroup {

		private final String mTitle;
		private final int mIconRes;
		final TrashType mType;
		private final CharSequence mMsg;

		/**
		 * Builds one row per trash item with this group as parent, then sets its own check state
		 * from those rows.
		 */
		TrashSys(TrashGroup parent, List<TrashItem> list, String title,
				int iconRes, TrashType type, CharSequence msg) {
			super(parent);
			mTitle = title;
			mIconRes = iconRes;
			mMsg = msg;
			mType = type;
			for (TrashItem item : list) {
				addChildItem(new TrashViewItemSingle(item, this));
			}
			setCheckStateByChild();
		}

		@Override
		public String getTitle() {
			return mTitle;
		}

		@Override
		public Drawable getIcon() {
			return mContext.getResources().getDrawable(mIconRes);
		}

		@Override
		public boolean canExpanded() {
			return false;
		}

		@Override
		public void fillTrashes(Map<TrashType, List<TrashItem>> trashes) {
			//dummy
		}

		/**
		 * Sort by TrashType order.<br>
		 * The order is:<br>
		 * thumbnail trash > temporary file > log file.<br>
		 */
		@Override
		public int compareTo(TrashViewItem another) {
			// The default of 1 places this item after any non-TrashSys item, and after any other
			// type when this one is EMPTY_FOLDER, so empty folders sort last; for example LOG_FILE
			// against EMPTY_FOLDER gives -1, while EMPTY_FOLDER against LOG_FILE keeps 1.
			int ret = 1;

			if (another instanceof TrashSys) {
				TrashType type = ((TrashSys) another).mType;

				if (mType == type) {
					ret = 0;
				} else if (mType == TrashType.THUMBNAIL) {
					ret = -1;
				} else if (mType == TrashType.TEMP_FILE) {
					if (type == TrashType.THUMBNAIL) {
						ret = 1;
					} else {
						ret = -1;
					}
				} else if (mType == TrashType.LOG_FILE) {
					if (type == TrashType.THUMBNAIL || type == TrashType.TEMP_FILE) {
						ret = 1;
					} else {
						ret = -1;
					}
				}
			}

			return ret;
		}

		CharSequence getMessge() {
			return mMsg;
		}

		/**
		 * Calls clean on each item returned for this group; a null list does nothing.
		 */
		void clean() {
			List<TrashItem> list = getAllTrashItems();

			if (list != null) {
				for (TrashItem item : list) {
					item.clean();
				}
			}
		}

		public List<TrashItem> getSysList() {
			return getAllTrashItems();
		}
	}
}
