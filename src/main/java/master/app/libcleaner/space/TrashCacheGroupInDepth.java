/*
 * Does the same cache grouping as TrashCacheGroup, but with its own title and starting unchecked.
 */
package master.app.libcleaner.space;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.R;

public class TrashCacheGroupInDepth extends TrashCacheGroup {

    public TrashCacheGroupInDepth() {
        super();
        // Both flags are set false after super(), so this group starts unchecked.
        this.mIsChecked = false;
        this.mIsCheckedDefault = false;
    }

    @Override
    public String getTitle() {
        return AppApplication.getInstance().getResources().getString(R.string.trash_clean_depth_app_cache);
    }

}
