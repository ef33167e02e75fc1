/*
 * Reports image files found by the shared ImageScanner as IMAGE_FILE trash. scan runs at most once
 * per instance, records the progress budget and hands the listener to ImageScanner. The listener
 * turns ImageScanner's callbacks into handler events: progress increments, stored groups and a
 * finish with the total size, or a full progress step and a zero-size finish when nothing is
 * found.
 */
package master.app.libcleaner.trash.impl;

import android.content.Context;

import java.util.List;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.trash.AppTrashGroupItem;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.image.ImageScanListener;
import master.app.libcleaner.trash.image.ImageScanner;
import master.app.libcleaner.utils.Logger;

/**
 * Scans user's photo collection. It uses ImageScanner
 */
public class ImageFileScanner extends BaseTrashScanner {
    private boolean forceUpdate;
    private int progressBase;

    /**
     * The callbacks read progressBase and forceUpdate, so startScan must set progressBase before
     * ImageScanner starts calling back.
     */
    ImageScanListener listener = new ImageScanListener() {

        @Override
        public void onEmpty() {
            trashHandler.updateProgress(forceUpdate, progressBase, null);
            finishTrashType(forceUpdate, TrashType.IMAGE_FILE, 0);
        }

        @Override
        public void onProgress(int i, int count, String path) {
            int progress = computeProgress(progressBase, i, count);
            trashHandler.updateProgress(forceUpdate, progress, path);

        }

        @Override
        public void onTotalSize(long totalSize) {
            finishTrashType(forceUpdate, TrashType.IMAGE_FILE, totalSize);

        }

        @Override
        public void onGroups(List<AppTrashGroupItem> groups) {
            for (AppTrashGroupItem g : groups) {
                trashesData.putTrash(g);

                if (AppConfig.DEBUG) {
                    Logger.v("TrashScanner", "[trash_image] filePath:" + g.filePath + " size:" + g.size);
                }
            }
        }
    };

    public ImageFileScanner(Context context, TrashHandler trashHandler, boolean forceUpdate) {
        super(context, trashHandler);
        this.forceUpdate = forceUpdate;
    }

    private void startScan(int increaseProgress) {
        progressBase = increaseProgress;
        ImageScanner scanner = ImageScanner.getInstance(AppApplication.getInstance().getContentResolver());
        // stopRequested is passed by value, so ImageScanner receives only the stop state at the
        // moment of this call.
        scanner.scan(true, stopRequested, listener);
    }

    @Override
    public void scan(int increaseProgress) {
        // done stays true after the first run, so later calls do nothing.
        if (!scanning && !done) {
            startTrashType(TrashType.IMAGE_FILE);
            scanning = true;
            done = false;
            startScan(increaseProgress);
            done = true;
            scanning = false;
        }
    }

}
