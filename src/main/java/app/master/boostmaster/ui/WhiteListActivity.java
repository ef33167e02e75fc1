/*
 * Screen for choosing installed apps to put in the ignored-package set stored by SettingsManager.
 * The set is read first, and the installed apps are then fetched on a pool thread and handed to
 * the list adapter on the UI thread. Each row's checkbox adds or removes its package in that
 * shared set. The OK and back buttons both write the set back and close the screen. Row icons and
 * names are loaded asynchronously, and a per-row info tag stops results for a recycled row from
 * landing on the wrong app.
 */
package app.master.boostmaster.ui;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.data.SettingsManager;
import app.master.boostmaster.util.AppHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import master.app.libcleaner.thread.ThreadPool;

import msddb.tb14ze.oror.bedd.aedf.R;

public class WhiteListActivity extends AppCompatActivity {
	private ListView listView;
	private List<AppInfo> appList = new ArrayList<>();
	/**
	 * Guards only the start of loadApps. The later swap of appList happens on the UI thread
	 * outside this lock.
	 */
	private Object lock = new Object();
	private WhiteListAdapter adapter;
	private LayoutInflater inflater;
	/**
	 * The checkbox listeners change this set in place. It reaches storage only through
	 * saveWhiteList, which only the OK and back buttons call.
	 */
	private Set<String> ignoredPackages;
	private Button okButton;
	private ImageView backButton;
	private PackageManager packageManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.init(this);
		setContentView(R.layout.activity_whitelist);
		// Row layouts are inflated with the application context rather than the activity.
		inflater = LayoutInflater.from(getApplicationContext());
		packageManager = getPackageManager();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.color_main_top_shape_start_color));
		}
		initViews();
		loadApps();
	}

	private void initViews() {
		okButton = (Button) findViewById(R.id.btn_ok);
		// OK and the back arrow do the same thing: store the current selection, then close.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveWhiteList();
				finish();
			}
			
		});
		backButton =(ImageView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveWhiteList();
				finish();
			}
		});
		listView = (ListView) findViewById(R.id.lv_whitelist);
		adapter = new WhiteListAdapter();
		listView.setAdapter(adapter);
	}

	private void loadApps() {
		synchronized (lock) {
				// The ignored set is read before the app list arrives, so it is ready when the
				// first rows bind their checkboxes.
				ignoredPackages = SettingsManager.getInstance().getIgnoredPackages();
				// The app list is fetched on a pool thread and swapped in whole on the UI thread,
				// where the adapter is told, so the list shows nothing until then.
				ThreadPool.runOnPool(new Runnable() {

					public void run() {
						final List<AppInfo> apps = AppHelper.getAppInfos(getApplicationContext(), packageManager);
						ThreadPool.runOnUi(new Runnable() {
							public void run() {
								appList = apps;
								adapter.notifyDataSetChanged();
							}
						});
					}
				});
		}
	}
	
	private void saveWhiteList(){
		SettingsManager.getInstance().setIgnoredPackages(ignoredPackages);
	}

	/**
	 * Reads appList and ignoredPackages straight from the activity on every call, so swapping
	 * appList and calling notifyDataSetChanged is enough to refresh it.
	 */
	private class WhiteListAdapter extends BaseAdapter {

		class ViewHolder {
			public ImageView icon;
			public TextView name;
			public CheckBox checkBox;
			public AppInfo info;
		}

		public WhiteListAdapter() {
		}

		public int getCount() {
			// Before the pool load finishes, appList is the empty list from construction, so the
			// list shows zero rows.
			return appList.size();
		}

		public Object getItem(int index) {
			return appList.get(index);
		}

		public long getItemId(int index) {
			// Row position doubles as the id; the adapter assigns no stable ids.
			return index;
		}

		public View getView(int index, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated and its child views are cached in a holder stored as the
			// view's tag, so recycled rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_to_ignore_list_item,
						parent, false);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView
						.findViewById(R.id.iv_adding_ignored_app_icon);
				holder.name = (TextView) convertView
						.findViewById(R.id.tv_adding_ignored_app_name);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.cb_adding_ignored_app_checkbox);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				// A recycled row is cleared so the previous app's icon and name don't show while
				// the new ones load.
				holder.icon.setImageBitmap(null);
				holder.name.setText("");
			}

			final AppInfo info = appList.get(index);
			// Marks which app this row shows now. The async loader below compares against it
			// before applying its results.
			holder.info = info;
			// The new listener is attached before setChecked. If the recycled row's old listener
			// were still attached, setChecked would add or remove the previous app's package. With
			// the new one attached, it just re-applies this app's current state to the set.
			holder.checkBox
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							if (isChecked) {
								ignoredPackages.add(info.appInfo.packageName);
							} else {
								ignoredPackages.remove(info.appInfo.packageName);
							}
						}
					});
			holder.checkBox.setChecked(ignoredPackages
					.contains(info.appInfo.packageName));
			// Loading and converting the icon is kept off the UI thread. The name and bitmap are
			// applied together back on the UI thread, unless the row was bound to another app since.
			ThreadPool.runOnPool(new Runnable() {

				public void run() {
					final String appName = info.appName;

					final Bitmap iconBitmap = AppHelper.drawableToBitmap(info.appInfo.loadIcon(packageManager));
					ThreadPool.runOnUi(new Runnable() {
						public void run() {
							if (holder.info != info) {
								return;
							}
							holder.icon.setImageBitmap(iconBitmap);
							holder.name.setText(appName);
						
						}

					});
				}

			});
			return convertView;
		}

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_left_enter,R.anim.activity_right_exit);
	}
	
}
