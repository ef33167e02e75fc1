/*
 * Lists videos from the MediaStore external content and reports each one whose file still exists
 * as an unselected VIDEO_FILE trash item. scan runs at most once per instance and calls
 * scanVideos. scanVideos reads path, title, duration, size and id from each row, stores an item
 * through addVideoTrash, sends a progress increment for every row and finishes the type with the
 * summed size. An empty cursor or an exception sends the whole progress amount and finishes with
 * zero.
 */
package master.app.libcleaner.trash.impl;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.io.File;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.UninstalledAppTrashItem;
import master.app.libcleaner.utils.Logger;

public class VideoFileScanner extends BaseTrashScanner {
    private boolean forceUpdate;

    public VideoFileScanner(Context context, TrashHandler trashHandler, boolean forceUpdate) {
        super(context, trashHandler);
        this.forceUpdate = forceUpdate;
    }

    /**
     * Reuses UninstalledAppTrashItem fields: packageName holds the file name, label the formatted
     * duration, versionName the title and path the MediaStore id. Nothing is stored, and null is
     * returned, once this scanner or the handler has a stop requested for VIDEO_FILE.
     */
    private TrashItem addVideoTrash(File file, String path, String title, int duration, long size, String id) {
        UninstalledAppTrashItem item = null;
        if (!stopRequested && !trashHandler.isStopRequested(TrashType.VIDEO_FILE)) {
            item = new UninstalledAppTrashItem();
            item.trashType = TrashType.VIDEO_FILE;
            item.filePath = path;
            item.packageName = file.getName();
            item.fileCount = 1;
            item.size = size;
            item.label = formatDuration(duration);
            item.versionName = title;
            item.path = id;
            item.isSelected = false;// video always unchecked
            item.isSelectedDefault = false;
            trashesData.putTrash(item);
            if (AppConfig.DEBUG) {
                Logger.i("TrashScanner", "[trash_video] filePath:" + item.filePath + " size:" + item.size + " name:" + item.versionName + " duration:" + duration + " id=" + id);
            }
        }
        return item;
    }

    private void scanVideos(int increaseProgress) {
        long startTime = System.currentTimeMillis();

        Cursor cursor = null;
        try {
            ContentResolver resolver = AppApplication.getInstance().getContentResolver();
            // The order of these columns fixes the indices read below: 0 data path, 1 title, 2
            // duration, 3 size, 4 _ID.
            cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{
                    MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media._ID}, null, null, null);
            // A null cursor finishes the type with size 0 but sends no progress update.
            if (cursor == null) {
                finishTrashType(forceUpdate, TrashType.VIDEO_FILE, 0);
                return;
            }
            int count = cursor.getCount();
            if (AppConfig.DEBUG) {
                Logger.v("TrashScanner", "doScan, scanMediaImage cursor count=" + count);
            }
            if (count == 0) {
                trashHandler.updateProgress(forceUpdate, increaseProgress, null);
                finishTrashType(forceUpdate, TrashType.VIDEO_FILE, 0);
                return;
            }

            long totalSize = 0;
            for (int i = 0; cursor.moveToNext(); i++) {
                if (stopRequested) {
                    if (AppConfig.DEBUG) {
                        Logger.v("TrashScanner", "doScan, scanMediaImage mStopRequested, in while return");
                    }
                    // Returning on a stop skips finishTrashType; the finally block still closes
                    // the cursor.
                    return;
                }

                String path = cursor.getString(0);
                String title = cursor.getString(1);
                int duration = cursor.getInt(2);
                long size = cursor.getLong(3);
                String id = cursor.getString(4);
                File file = path == null ? null : new File(path);
                // Rows without a path or whose file no longer exists add neither size nor an item.
                if (file != null && file.exists()) {
                    // The size is added even if addVideoTrash then stores nothing because a stop
                    // arrived.
                    totalSize += size;
                    addVideoTrash(file, path, title, duration, size, id);
                }
                // Progress advances on every row, including skipped ones, because count is the
                // cursor's full row count.
                int progress = computeProgress(increaseProgress, i, count);
                trashHandler.updateProgress(forceUpdate, progress, path);

            }

            finishTrashType(forceUpdate, TrashType.VIDEO_FILE, totalSize);

        } catch (Exception e) {
            if (AppConfig.DEBUG) {
                Logger.e("TrashScanner", "scanMediaImage", e);
            }
            // Any exception during the query or the row walk sends increaseProgress as one
            // increment and finishes the type with size 0.
            trashHandler.updateProgress(forceUpdate, increaseProgress, null);
            finishTrashType(forceUpdate, TrashType.VIDEO_FILE, 0);
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (AppConfig.DEBUG) {
            Logger.v("TrashScanner", "doScan, scanMediaImage end! time = " + (System.currentTimeMillis() - startTime));
        }
    }

    /**
     * duration is in milliseconds, MediaStore's unit for this column; hours, minutes and seconds
     * are split off by integer division and each is padded to two digits. Example: 3725000 gives
     * hour 1, minute 2 and second 5, so "01:02:05"; 0 gives "00:00:00", and 100 hours or more
     * print all their digits.
     */
    private String formatDuration(int duration) {
        int hour = duration / 3600000;
        int minute = (duration - hour * 60 * 60 * 1000) / 60000;
        int second = (duration - hour * 60 * 60 * 1000 - minute * 60 * 1000) / 1000;
        // For a non-negative duration the divisions above already keep seconds and minutes below
        // 60, so these carries change nothing in that case.
        if (second >= 60) {
            int sc = second % 60;
            minute += second / 60;
            second = sc;
        }

        if (minute >= 60) {
            int m = minute % 60;
            hour += minute / 60;
            minute = m;
        }
        String temp = "";
        if (hour < 10) {
            temp = "0" + String.valueOf(hour);
        } else {
            temp = String.valueOf(hour);
        }
        temp += ":";
        if (minute < 10) {
            temp += "0" + String.valueOf(minute);
        } else {
            temp += String.valueOf(minute);
        }

        temp += ":";
        if (second < 10) {
            temp += "0" + String.valueOf(second);
        } else {
            temp += String.valueOf(second);
        }
        return temp;
    }

    @Override
    public void scan(int increaseProgress) {
        // done stays true after the first run, so a second call does nothing; scanning is true
        // only while scanVideos runs.
        if (!scanning && !done) {
            startTrashType(TrashType.VIDEO_FILE);
            scanning = true;
            done = false;
            scanVideos(increaseProgress);
            done = true;
            scanning = false;
        }
    }

}
