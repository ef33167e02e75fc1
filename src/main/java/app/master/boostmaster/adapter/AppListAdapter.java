/*
 * Binds a list of AppInfo rows to the app_list_item layout and keeps each row's check box in step
 * with a package-name set that the adapter holds by reference, not as a copy. getView reads the
 * set to draw each box and writes to it on every toggle, so whoever passed the set in sees the
 * selection without asking the adapter. The list is also held by reference, so a caller that
 * removes entries must call notifyDataSetChanged for the rows to follow.
 */
package app.master.boostmaster.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import app.master.boostmaster.model.AppInfo;

import java.util.HashSet;
import java.util.List;

import master.app.libcleaner.utils.AppTaskUtils;

import master.boost.app.res.main.R;

/**
 * Rows of running apps: icon, name, memory and a check box. The check box adds its package to the
 * shared selected set or removes it; the caller reads that set to know what to stop.
 */
public class AppListAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private PackageManager mPackageManager;
    private HashSet<String> mSelected;
    private List<AppInfo> mApps;

    public AppListAdapter(Context context, PackageManager packageManager, HashSet<String> selected, List<AppInfo> apps) {
        mInflater = LayoutInflater.from(context);
        mPackageManager = packageManager;
        mSelected = selected;
        mApps = apps;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when rows before it are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against parent without attaching, so the row gets the list's layout params;
            // a recycled convertView skips this and is rebound below.
            convertView = mInflater.inflate(R.layout.app_list_item, parent, false);
        }
        final AppInfo info = mApps.get(position);

        ImageView icon = (ImageView) convertView.findViewById(R.id.app_icon);
        TextView name = (TextView) convertView.findViewById(R.id.app_name);
        TextView memory = (TextView) convertView.findViewById(R.id.app_memory);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.app_check);

        if (info.appInfo != null) {
            icon.setImageDrawable(info.appInfo.loadIcon(mPackageManager));
        } else {
            icon.setImageDrawable(mPackageManager.getDefaultActivityIcon());
        }
        name.setText(info.appName);
        // memorySize is in KB; multiplying by AppTaskUtils.KB gives the bytes the formatter
        // expects.
        memory.setText(AppTaskUtils.formatFileSize(info.memorySize * AppTaskUtils.KB));

        // A recycled row keeps its old listener; drop it before setting the state of this row.
        check.setOnCheckedChangeListener(null);
        // Set from the shared set on every bind, because a recycled row still shows the previous
        // app's state.
        check.setChecked(mSelected.contains(info.packageName));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mSelected.add(info.packageName);
                } else {
                    mSelected.remove(info.packageName);
                }
            }
        });
        return convertView;
    }
}
