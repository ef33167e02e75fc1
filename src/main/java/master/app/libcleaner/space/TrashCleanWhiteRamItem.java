/*
 * Whitelist entry whose icon is the app's icon looked up by pkg. Any exception from that lookup or
 * from getIcon falls back to the bundled memory drawable.
 */
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.R;
import master.app.libcleaner.compat.AppManagerCompat;

public class TrashCleanWhiteRamItem extends TrashCleanItemInfo {

    @Override
    public Drawable getIcon(AppManagerCompat appMgr) {
        Drawable drawable;
        try {
            drawable = AppManagerCompat.getAppInfo(pkg).getIcon();
        } catch (Exception e) {
            drawable = AppApplication.getInstance().getResources().getDrawable(R.mipmap.icon_trash_clean_memory);
        }
        return drawable;
    }
}
