/*
 * Trash item whose clean marks it cleaned and then calls PackageUtils.killPackage for its package
 * name with the application instance.
 */
package master.app.libcleaner.trash.impl;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.utils.PackageUtils;

public class KillPackageTrashItem extends TrashItem {
	@Override
	public void clean() {
		cleanedFlag = true;
		PackageUtils.killPackage(AppApplication.getInstance(), pkgName);
	}
}
