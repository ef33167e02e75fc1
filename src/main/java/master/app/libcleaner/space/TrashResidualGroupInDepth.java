/*
 * Residual-file group that fills exactly like TrashResidualGroup but starts unchecked and shows
 * its own title.
 */
package master.app.libcleaner.space;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.R;

public class TrashResidualGroupInDepth extends TrashResidualGroup {

    public TrashResidualGroupInDepth() {
        super();

        mIsChecked = false;
        mIsCheckedDefault = false;
    }

    @Override
    public String getTitle() {
        return AppApplication.getInstance().getResources().getString(R.string.trash_clean_depth_app_residual);
    }
}
