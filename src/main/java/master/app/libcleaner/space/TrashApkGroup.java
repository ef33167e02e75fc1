/*
 * Turns the APK files found by a scan into one list group. fillTrashes takes the APK_FILE items
 * from the scan's type map and wraps each in an ApkTrash child. It then derives the group's check
 * state from those children and sorts them. Each ApkTrash reads its scanned ApkTrashItem for the
 * row title, icon, install status, version and a download date taken from the file's last-modified
 * time. getMessage merges these values with the file path into one HTML resource string, and
 * resources come through the inherited mContext.
 */
package master.app.libcleaner.space;

import android.graphics.drawable.Drawable;
import android.text.Html;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.R;
import master.app.libcleaner.trash.ApkTrashItem;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;

public class TrashApkGroup extends TrashGroup {

    @Override
    public String getTitle() {
        return mContext.getResources().getString(R.string.sseless_apk_trash_item);
    }

    public TrashApkGroup() {
        // Passes null where AppCacheGroup passes its owning group, so this group has no parent
        // group.
        super(null);
    }

    @Override
    public void fillTrashes(Map<TrashType, List<TrashItem>> typeItems) {
        List<TrashItem> apks = typeItems.get(TrashType.APK_FILE);
        // A missing or empty APK list leaves the group without children and skips both the
        // check-state pass and the sort.
        if (null != apks && !apks.isEmpty()) {
            for (TrashItem item : apks) {
                // If an item in this list is not an ApkTrashItem, the constructor throws
                // IllegalArgumentException and the fill stops part-way.
                ApkTrash trash = new ApkTrash(item);
                addChildItem(trash);
            }
            setCheckStateByChild();
            Collections.sort(mChildItems);
        }
    }

    @Override
    public Drawable getIcon() {
        return mContext.getResources().getDrawable(R.mipmap.icon_trash_clean_useless_apks);
    }

    public class ApkTrash extends TrashViewItemSingle {

        public ApkTrashItem mApkItem;
        private final String mDownloadTime;

        ApkTrash(TrashItem item) {
            super(item, TrashApkGroup.this);
            if (mTrashItem instanceof ApkTrashItem) {
                mApkItem = (ApkTrashItem) item;
            } else {
                throw new IllegalArgumentException("Not ApkFileItem found in TrashApkGroup");
            }
            // Formatted once at construction in the default time zone; for example, a lastModified
            // of 86400000 ms gives 1970-01-02 in UTC.
            mDownloadTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date(mApkItem.lastModified));
        }

        @Override
        public String getTitle() {
            // flag 1 marks a broken apk
            return mApkItem.hasFlag(1) ?
                    mContext.getResources().getString(R.string.trash_clean_broken_apk) :
                    mApkItem.appName;
        }

        public CharSequence getMessage() {
            // The values fill the resource's format slots in this order: status, version, download
            // date, file path. The version slot is empty for a broken apk, as getVersion returns
            // "".
            String message = mContext.getString(R.string.trash_clean_apk_dialog_content,
                    getStatus(), getVersion(), mDownloadTime, mApkItem.filePath);

            return Html.fromHtml(message);
        }

        public String getInstalledDesc() {
            String status;
            // The broken check wins over FLAG_INSTALLED. A broken apk gets an empty status and an empty
            // version.
            if (mApkItem.hasFlag(1)) {
                status = "";
            } else if (mApkItem.hasFlag(ApkTrashItem.FLAG_INSTALLED)) {
                status = mContext.getString(R.string.trash_clean_apk_installed);
            } else {
                status = mContext.getString(R.string.trash_clean_apk_uninstalled);
            }
            return status;
        }

        public String getVersion() {
            String version;
            if (mApkItem.hasFlag(1)) {
                version = "";
            } else {
                version = mApkItem.versionName;
            }
            return version;
        }

        @Override
        public Drawable getIcon() {
            Drawable icon = mApkItem.getIcon(mContext);

            // Falls back to the bundled APK drawable when the item yields no icon.
            if (icon == null) {
                icon = mContext.getResources().getDrawable(R.mipmap.transhcleaning_apktrash);
            }
            return icon;
        }
    }
}
