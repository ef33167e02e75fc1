/*
 * Row for one trash item that takes its icon and title from app info, giving null for both when no
 * app info was supplied.
 */
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

import master.app.libcleaner.compat.AppInfoCompat;
import master.app.libcleaner.trash.TrashItem;

class AppViewItem extends TrashViewItemSingle {
	
	private final AppInfoCompat appInfo;

	AppViewItem(TrashItem item, AppInfoCompat info, TrashGroup group) {
		super(item, group);
		this.appInfo = info;
	}
	
	public Drawable getIcon() {
		return appInfo == null ? null : appInfo.getIcon();
	}
	
	public String getTitle() {
		return appInfo == null ? null : appInfo.getLabel();
	}
}
