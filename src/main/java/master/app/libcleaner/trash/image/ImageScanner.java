/*
 * Scans the device's external image store through a ContentResolver, groups the image files that
 * still exist by media bucket, and reports progress, groups and total byte size to an
 * ImageScanListener. scan decides whether to run scanImages. scanImages first fills the thumbnails
 * map from the thumbnail table, then walks image rows newest first, building one AppTrashGroupItem
 * per bucket id with one AppTrashFileItem per file. publishGroups then orders the groups by file
 * count and moves a group labelled Camera to the front. One shared instance keeps the maps and the
 * scanned flag between calls, while the static resolver is replaced on every getInstance call.
 */
package master.app.libcleaner.trash.image;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.trash.AppTrashFileItem;
import master.app.libcleaner.trash.AppTrashGroupItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.utils.Logger;

public class ImageScanner {
    final String tag = this.getClass().getSimpleName();
    /**
     * Created lazily by getInstance and shared by all callers, so groups, thumbnails and scanned
     * persist across scans.
     */
    private static ImageScanner instance;

    /**
     * Overwritten on every getInstance call, so every later scan uses the resolver passed most
     * recently.
     */
    static ContentResolver resolver;
    private static Collator collator = Collator.getInstance();
    HashMap<String, String> thumbnails;//<image_id -> 缩略图路径>
    List<HashMap<String, String>> rows;
    /**
     * Keyed by bucket id, one entry per bucket holding that bucket's files; cleared at the start
     * of each scanImages.
     */
    HashMap<String, AppTrashGroupItem> groups;
    /**
     * Set once image rows have been walked; scan only reruns the scan while this is false unless
     * forced.
     */
    boolean scanned = false;

    private ImageScanner() {
        thumbnails = new HashMap<>();
        rows = new ArrayList<>();
        groups = new HashMap<>();
    }

    public static synchronized ImageScanner getInstance(ContentResolver r) {
        if (instance == null) {
            instance = new ImageScanner();
        }

        resolver = r;
        return instance;
    }

    /**
     * 获取所有的缩略图
     */
    private void loadThumbnails() {
        Cursor c = null;
        try {
            String[] projection = {MediaStore.Images.Thumbnails._ID, MediaStore.Images.Thumbnails.IMAGE_ID,
                    MediaStore.Images.Thumbnails.DATA};
            // A null cursor makes readThumbnails throw, and the empty catch swallows that and any
            // query error, so the map just stays as filled so far and file names later come out
            // null.
            c = resolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null,
                    null, null);
            readThumbnails(c);
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 读取缩略图内容
     */
    private void readThumbnails(Cursor c) {
        // An empty cursor fails moveToFirst, so nothing is added.
        if (c.moveToFirst()) {
            int id_index = c.getColumnIndex(MediaStore.Images.Thumbnails._ID);
            int image_id_index = c.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
            int data_index = c.getColumnIndex(MediaStore.Images.Thumbnails.DATA);

            do {
                int _id = c.getInt(id_index);
                int image_id = c.getInt(image_id_index);
                String data = c.getString(data_index);
                // The int id becomes a decimal string key, e.g. 42 becomes "42", to match the
                // string _id read from image rows; a later row for the same image overwrites the
                // earlier thumbnail.
                thumbnails.put("" + image_id, data);
            } while (c.moveToNext());
        }
    }

    /**
     * 根据 groups 进行组间排序
     */
    private void publishGroups(ImageScanListener listener) {
        // HashMap iteration order is undefined, so groups are copied into a list before ordering.
        List<AppTrashGroupItem> folders = new ArrayList<>();
        for (Map.Entry<String, AppTrashGroupItem> entry : groups.entrySet()) {
            folders.add(entry.getValue());
        }
        if (folders.size() > 0) {
            AppTrashGroupItem cameraFolder = null;
            // The match is exact and case-sensitive; if several groups carry this label, the last
            // one met in map order wins.
            for (AppTrashGroupItem app : folders) {
                if (app != null && "Camera".equals(app.label))
                    cameraFolder = app;//相机置顶显示
            }
            // Collections.sort is stable, so groups with equal file counts keep their map
            // iteration order.
            Collections.sort(folders, groupComparator);// 分组排序
            if (cameraFolder != null) {
                folders.remove(cameraFolder);
                // Example: A with 5 files, Camera with 2 and B with 9 sort to B, A, Camera, then
                // become Camera, B, A.
                folders.add(0, cameraFolder);
            }
        }
        // Called even with an empty list, e.g. when every row was skipped for a missing file.
        listener.onGroups(folders);
    }

    /**
     * 扫描图片主逻辑
     * 1. 获取所有缩略图
     * 2. 获取每张照片，再按照所属分组，将文件进行分组
     * 3. 最后将每个组，进行组间排序，方便UI显示
     */
    void scanImages(boolean stopScan, ImageScanListener listener) {
        Cursor c = null;
        // Clearing stops a rescan from adding files to groups left over from the previous scan.
        if (groups != null) {
            groups.clear();
        }
        if (thumbnails != null) {
            thumbnails.clear();
        }

        //1. 获取所有缩略图
        loadThumbnails();
        try {
            String columns[] = {//要查询的字段
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.BUCKET_ID,
                    MediaStore.Images.Media.PICASA_ID,
                    MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.TITLE,
                    MediaStore.Images.Media.SIZE,
                    MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.Media.DATE_MODIFIED};
            //查询全部图片，并根据上次修改顺序（时间）进行排序
            c = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
            // A null cursor ends the scan with no listener call at all.
            if (c == null) {
                return;
            }

            // Counts every row, including ones skipped later for a missing file, and is passed as
            // the progress total.
            int count = c.getCount();// 图片的个数
            if (count == 0) {
                listener.onEmpty();
                return;
            }

            long totalSize = 0;// 原图总大小
            int index = 0;// 已完成的数量
            if (c.moveToFirst()) {
                // 字段index
                int _id_index = c.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                int data_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                int name_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
                int title_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.TITLE);
                int size_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
                int bucket_name_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int bucket_id_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID);
                int picasa_id_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.PICASA_ID);
                int datemodified_index = c.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);

                do {
                    // stopScan is an argument fixed for the whole call, so when true the scan
                    // returns at the first row without setting scanned or reporting anything.
                    if (stopScan)
                        return;

                    String _id = c.getString(_id_index);
                    String name = c.getString(name_index);
                    String path = c.getString(data_index);
                    String title = c.getString(title_index);
                    long size = c.getLong(size_index);
                    String bucketName = c.getString(bucket_name_index);
                    String bucketId = c.getString(bucket_id_index);
                    String picasaId = c.getString(picasa_id_index);
                    long lastModify = c.getLong(datemodified_index);

                    // Rows without a path and missing files are skipped before index advances, so
                    // progress can end below count. Example: with 10 rows and 2 missing, the last
                    // call reports 7 of 10.
                    if (path == null || !new File(path).exists()) {
                        continue;
                    }

                    totalSize += size;

                    //确定分组名称
                    String label;
                    // A null or empty bucket name gives the label "".
                    if (TextUtils.isEmpty(bucketName)) {
                        label = "";
                    } else {
                        label = bucketName;
                    }

                    //2. 获取每张照片，再按照所属分组，将文件进行分组
                    AppTrashGroupItem folder;
                    // HashMap allows a null key, so rows with no bucket id share one group.
                    folder = groups.get(bucketId);
                    if (folder == null) {
                        folder = new AppTrashGroupItem();
                        folder.packageName = bucketId;
                        groups.put(bucketId, folder);
                        folder.trashType = TrashType.IMAGE_FILE;
                        folder.files = new ArrayList<>();
                        folder.label = label;
                    }

                    // 把统计信息加入到分组中
                    folder.flags++;
                    folder.size += size;
                    folder.isSelected = false;
                    folder.isSelectedDefault = false;

                    AppTrashFileItem file = new AppTrashFileItem();
                    file.size = size;
                    // The fields are reused: path holds the media _id, parentDir the file path,
                    // and name the thumbnail path, which is null when no thumbnail matched.
                    file.path = _id;
                    file.parentDir = path;
                    file.isSelected = false;
                    file.isSelectedDefault = false;
                    file.name = thumbnails.get(_id);

                    file.lastModified = lastModify;
                    folder.files.add(file);

                    if (AppConfig.DEBUG)
                        Logger.i(tag, "_id=" + _id + " name=" + name + " path=" + path + " title=" + title +
                                " size=" + size +
                                " bucketName=" + bucketName +
                                " bucketId=" + bucketId +
                                " picasaId=" + picasaId +
                                "  lastModify=" + lastModify);
                    // index is reported before it is incremented, so the first call reports 0 of
                    // count.
                    listener.onProgress(index, count, path);
                    index++;

                } while (c.moveToNext());
            }
            scanned = true;

            // With stopScan fixed, this check only matters when the loop body never ran.
            if (stopScan)
                return;

            //3. 最后将每个组，进行组间排序，方便UI显示
            publishGroups(listener);
            // The total counts only files that existed; e.g. three files of 100, 200 and 300 bytes
            // give 600.
            listener.onTotalSize(totalSize);
        } catch (Exception e) {
            // Any exception, such as getColumnIndexOrThrow missing a column, is reported as
            // onEmpty and skips group and size reporting.
            listener.onEmpty();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    //重写排序
    public static final Comparator<AppTrashGroupItem> groupComparator
            = new Comparator<AppTrashGroupItem>() {
        // Groups with more files sort first. A null files list on the left sorts after the right
        // one; on the right it compares equal.
        public final int compareItems(AppTrashGroupItem lhs, AppTrashGroupItem rhs) {
            int ret;
            if (lhs == null || rhs == null) {
                ret = 0;
            } else if (lhs.files == null) {
                ret = 1;
            } else if (rhs.files == null) {
                ret = 0;
            } else if (lhs.files.size() == rhs.files.size()) {
                ret = 0;
            } else if (lhs.files.size() < rhs.files.size()) {
                ret = 1;
            } else {
                ret = -1;
            }
            return ret;
        }

        @Override
        public int compare(AppTrashGroupItem lhs, AppTrashGroupItem rhs) {
            return compareItems(lhs, rhs);
        }
    };

    public void scan(boolean force, boolean stopScan, ImageScanListener listener) {
        // The condition reduces to force or not yet scanned; a repeat call without force triggers
        // no listener callbacks.
        if (force || !force && !scanned) {
            scanImages(stopScan, listener);
        }
    }
}
