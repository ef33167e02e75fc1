/*
 * Loads the running apps on a worker thread, then on the UI thread hands the list and a selection
 * set to AppListAdapter, which edits that same set as boxes are ticked. The boost button gets its
 * listener only after loading, so boost always finds the list, set and adapter in place. boost
 * walks the list, stops every selected app, removes its row and sums its memory, then switches the
 * header to the freed amount.
 */
package app.master.boostmaster.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.master.boostmaster.adapter.AppListAdapter;
import app.master.boostmaster.data.SettingsManager;
import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.util.AppHelper;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.AppTaskUtils;

import master.boost.app.res.main.R;

/**
 * Memory boost: lists the running apps with their memory, all selected but those on the white
 * list. The boost button stops the selected ones, shows the memory they held and tells the
 * dashboard to refresh.
 */
public class MemBoostActivity extends AppCompatActivity implements View.OnClickListener {
    private List<AppInfo> mApps;
    /**
     * Shared with the adapter: the rows' check boxes add and remove names here, and boost reads
     * it.
     */
    private HashSet<String> mSelected;
    private AppListAdapter mAdapter;
    private ListView mAppList;
    private TextView mSizeText;
    private TextView mDescText;
    private Button mBoostButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setupActivity(this);
        setContentView(R.layout.activity_mem_boost);

        mAppList = (ListView) findViewById(R.id.mem_boost_list);
        mSizeText = (TextView) findViewById(R.id.mem_boost_size);
        mDescText = (TextView) findViewById(R.id.mem_boost_desc);
        mBoostButton = (Button) findViewById(R.id.mem_boost_button);
        // Stays off until loadAppList has built the list and set its click listener.
        mBoostButton.setEnabled(false);
        ImageView backButton = (ImageView) findViewById(R.id.mem_boost_back_button);
        backButton.setOnClickListener(this);

        loadAppList();
    }

    private void loadAppList() {
        // Reading the running apps and their memory is done off the UI thread; only the results
        // cross back.
        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> apps = AppHelper.getRunningApps(getApplicationContext());
                Set<String> whiteList = SettingsManager.getInstance().getWhiteList();

                final HashSet<String> selected = new HashSet<>();
                long total = 0;
                for (AppInfo info : apps) {
                    // The total counts every running app, white-listed or not, in KB: 120000 and
                    // 30000 give 150000.
                    total += info.memorySize;
                    if (!whiteList.contains(info.packageName)) {
                        selected.add(info.packageName);
                    }
                }
                // A final copy, because the UI runnable may capture only effectively final locals
                // and total changes in the loop.
                final long totalKb = total;

                ThreadPool.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        mApps = apps;
                        mSelected = selected;
                        mAdapter = new AppListAdapter(MemBoostActivity.this, getPackageManager(), mSelected, mApps);
                        mAppList.setAdapter(mAdapter);
                        // KB times AppTaskUtils.KB gives the bytes the formatter expects.
                        mSizeText.setText(AppTaskUtils.formatFileSize(totalKb * AppTaskUtils.KB));
                        mDescText.setText(R.string.mem_boost_in_use);
                        mBoostButton.setEnabled(true);
                        mBoostButton.setOnClickListener(MemBoostActivity.this);
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mem_boost_button:
                boost();
                break;
            case R.id.mem_boost_back_button:
                finish();
                break;
        }
    }

    /**
     * Stops every selected app as the CPU cooler does and takes its row off the list.
     */
    private void boost() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        long freed = 0;

        // An explicit iterator lets rows be removed while walking the list, which a for-each loop
        // would reject with ConcurrentModificationException.
        Iterator<AppInfo> it = mApps.iterator();
        while (it.hasNext()) {
            AppInfo info = it.next();
            if (!mSelected.contains(info.packageName)) {
                continue;
            }
            am.killBackgroundProcesses(info.packageName);
            android.os.Process.killProcess(info.pid);
            // Only stopped apps count: with rows of 80000, 40000 and 20000 KB and the last one
            // unselected, freed is 120000 KB.
            freed += info.memorySize;
            // Removing from mApps, the adapter's own list, takes the row off the screen once the
            // adapter is notified below.
            it.remove();
        }
        mAdapter.notifyDataSetChanged();

        mSizeText.setText(AppTaskUtils.formatFileSize(freed * AppTaskUtils.KB));
        mDescText.setText(R.string.mem_boost_freed);
        // Hidden so boost cannot run a second time on this screen.
        mBoostButton.setVisibility(View.GONE);

        // MainActivity's RefreshReceiver reloads the dashboard's memory figure on this action.
        sendBroadcast(new Intent("master.app.boostmaster.clean"));
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
