/*
 * Drives one TrashHandler through a scan and then a clean. The scan listener records each pass's
 * progress and size and posts every view change to the UI thread. When both passes end, it posts
 * showGroups, which builds one checkable row per non-empty group. A clean runs the quick pass and,
 * only when that finishes, the deep pass, adding up the freed bytes before the rows are rebuilt.
 * The handler is cancelled and destroyed in onDestroy.
 */
package app.master.boostmaster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import app.master.boostmaster.util.AppHelper;
import app.master.boostmaster.view.MainTopLayout;

import master.app.libcleaner.space.TrashApkGroup;
import master.app.libcleaner.space.TrashCacheGroup;
import master.app.libcleaner.space.TrashCacheGroupInDepth;
import master.app.libcleaner.space.TrashGroup;
import master.app.libcleaner.space.TrashLargeFileGroup;
import master.app.libcleaner.space.TrashMediaGroup;
import master.app.libcleaner.space.TrashMemGroup;
import master.app.libcleaner.space.TrashResidualGroup;
import master.app.libcleaner.space.TrashResidualGroupInDepth;
import master.app.libcleaner.space.TrashSysCacheGroup;
import master.app.libcleaner.space.TrashSysGroup;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.trash.FileUtils;
import master.app.libcleaner.trash.ITrashCleanListener;
import master.app.libcleaner.trash.ITrashScanListener;
import master.app.libcleaner.trash.TrashHandler;
import master.app.libcleaner.trash.TrashItem;
import master.app.libcleaner.trash.TrashManager;
import master.app.libcleaner.trash.TrashType;
import master.app.libcleaner.trash.TrashesData;
import master.app.libcleaner.utils.StringUtils;

import master.boost.app.res.main.R;

/**
 * Junk scan and clean: the header follows both scan passes, then one row per non-empty group of
 * what was found; the clean button deletes the checked groups' items.
 */
public class CleanActivity extends AppCompatActivity implements View.OnClickListener {
    private MainTopLayout mTopLayout;
    private LinearLayout mRows;
    private Button mCleanButton;
    private TextView mResultText;
    /**
     * Returned by the scan in onCreate and reused for the found data, the clean and the cancel; it
     * is never replaced.
     */
    private TrashHandler mHandler;
    /**
     * Progress and found size of the quick [0] and deep [1] pass, as last reported.
     */
    private final int[] mProgress = new int[2];
    /**
     * Bytes found per pass; the header shows their sum while scanning.
     */
    private final long[] mFoundSize = new long[2];
    private String mScanPath;
    /**
     * Bytes freed by the current clean, summed over the quick and the deep pass; reset on each
     * click.
     */
    private long mFreedSize;

    private final ITrashScanListener mScanListener = new ITrashScanListener() {
        @Override
        public void onScanStart() {
        }

        @Override
        public void onScanStart(boolean isDeep) {
        }

        @Override
        public void onScanTypeStart(TrashType type) {
        }

        @Override
        public void onScanTypeFinish(boolean isDeep, TrashType type, long size) {
        }

        @Override
        public void onScanStop(boolean isDeep) {
        }

        @Override
        public void onProgressUpdate(boolean isDeep, String currentScanPath, int progress, long size) {
            // Index 0 is the quick pass and 1 the deep one, matching mProgress and mFoundSize.
            int pass = isDeep ? 1 : 0;
            mProgress[pass] = progress;
            mFoundSize[pass] = size;
            mScanPath = currentScanPath;
            // Views may only be touched on the UI thread, so the header update is posted there.
            ThreadPool.runOnUi(new Runnable() {
                @Override
                public void run() {
                    showProgress();
                }
            });
        }

        @Override
        public void onScanFinish(boolean isDeep) {
        }

        @Override
        public void onScanFinish() {
            ThreadPool.runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Fills the bar and clears the path and label before the rows replace the
                    // scanning state.
                    mTopLayout.setProgressText(1.0f, "", null);
                    showGroups();
                }
            });
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setupActivity(this);
        setContentView(R.layout.activity_clean);

        mTopLayout = (MainTopLayout) findViewById(R.id.clean_top_layout);
        mRows = (LinearLayout) findViewById(R.id.clean_rows);
        mResultText = (TextView) findViewById(R.id.clean_result_text);
        mCleanButton = (Button) findViewById(R.id.clean_button);
        mCleanButton.setOnClickListener(this);
        findViewById(R.id.clean_back_button).setOnClickListener(this);

        mTopLayout.setProgressText(0f, "", getString(R.string.trash_scanning));
        // Starts the scan at once; every later step goes through the listener and the handler kept
        // here.
        mHandler = TrashManager.getInstance(this).scan(mScanListener, false, false);
    }

    private void showProgress() {
        // Each pass counts as half of the bar: quick at 100 and deep at 50 give (100 + 50) / 200 =
        // 0.75.
        mTopLayout.setProgressText((mProgress[0] + mProgress[1]) / 200f, mScanPath,
                getString(R.string.trash_scanning));
        showSize(mFoundSize[0] + mFoundSize[1]);
    }

    /**
     * The header's number and unit, e.g. "12" and "MB".
     */
    private void showSize(long size) {
        String text = FileUtils.formatFileSize(size);
        // Strips a trailing run of capital letters, so "12.5MB" becomes number "12.5" and unit
        // "MB". A space before the unit stays on the number, and with no such suffix the unit is
        // empty.
        String number = text.replaceAll("[A-Z]+$", "");
        mTopLayout.setValueText(number, text.substring(number.length()));
    }

    /**
     * One row per top-level group that holds something, quick groups first.
     */
    private void showGroups() {
        TrashesData data = mHandler.getTrashesData();
        // After a clean this total is read again, so the header drops to what is left.
        showSize(data.getSize(false) + data.getSize(true));
        // Rows are rebuilt from scratch, with new group objects, on each call: after the scan and
        // after every clean.
        mRows.removeAllViews();
        addRows(data.getTrashQuick(), new TrashGroup[]{new TrashSysCacheGroup(), new TrashCacheGroup(),
                new TrashResidualGroup(), new TrashSysGroup(), new TrashApkGroup(), new TrashMemGroup()});
        addRows(data.getTrashDeep(), new TrashGroup[]{new TrashLargeFileGroup(), new TrashMediaGroup(),
                new TrashCacheGroupInDepth(), new TrashResidualGroupInDepth()});
        // With no row left there is nothing to clean, so the button stays off.
        mCleanButton.setEnabled(mRows.getChildCount() > 0);
    }

    private void addRows(Map<TrashType, List<TrashItem>> trashes, TrashGroup[] groups) {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (final TrashGroup group : groups) {
            // Filled first so that shouldBeDisplayed is asked about this scan's items.
            group.fillTrashes(trashes);
            if (!group.shouldBeDisplayed()) {
                continue;
            }
            View row = inflater.inflate(R.layout.clean_group_item, mRows, false);
            ((ImageView) row.findViewById(R.id.clean_item_icon)).setImageDrawable(group.getIcon());
            ((TextView) row.findViewById(R.id.clean_item_title)).setText(group.getTitle());
            ((TextView) row.findViewById(R.id.clean_item_size)).setText(group.getStatus());
            CheckBox check = (CheckBox) row.findViewById(R.id.clean_item_check);
            // A half-checked group shows as checked, because the box has no third state.
            check.setChecked(group.isChecked() || group.isHalfChecked());
            check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only the group records the change; nothing else in this screen tracks the
                    // boxes.
                    group.onCheckedChanged(isChecked, true);
                }
            });
            mRows.addView(row);
        }
    }

    /**
     * Cleans the quick pass's checked items, then the deep pass's, then shows what was freed and
     * what is left.
     */
    private class CleanListener implements ITrashCleanListener {
        /**
         * False for the quick pass; only that instance starts the deep one.
         */
        private final boolean mDeep;

        CleanListener(boolean deep) {
            mDeep = deep;
        }

        @Override
        public void onCleanStart() {
        }

        @Override
        public void onCleaned(int progress, long size, TrashType type) {
        }

        @Override
        public void onCleanFinish(final long size) {
            ThreadPool.runOnUi(new Runnable() {
                @Override
                public void run() {
                    // Added on the UI thread, so the two passes' totals are summed in order: 3 MB
                    // quick and 5 MB deep show as 8 MB.
                    mFreedSize += size;
                    if (!mDeep) {
                        // The deep clean starts only after the quick one finishes, so the two
                        // never run together on the handler.
                        mHandler.clean(true, new CleanListener(true));
                    } else {
                        mResultText.setText(getString(R.string.trash_cleaned, StringUtils.formatBytes(mFreedSize)));
                        mResultText.setVisibility(View.VISIBLE);
                        showGroups();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.clean_button:
                // Disabled so a second click cannot start another clean chain; showGroups enables
                // it again if rows remain.
                mCleanButton.setEnabled(false);
                mFreedSize = 0;
                mHandler.clean(false, new CleanListener(false));
                break;
            case R.id.clean_back_button:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Both the quick and the deep pass are cancelled, and then the handler is released, before
        // the activity itself is torn down.
        mHandler.cancel(false, false);
        mHandler.cancel(true, false);
        mHandler.destroy();
        super.onDestroy();
    }
}
