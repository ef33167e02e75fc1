/*
 * Dialog-styled activity that reports leftover files for an app named in its launch Intent. It
 * adds up the on-disk size of the given paths, builds an install or uninstall message from the app
 * name and that size, and shows it with the package's icon. Clean closes the dialog and opens
 * MainActivity; cancel only closes it. It finishes at once if it receives no paths, and it also
 * finishes when no package name is given.
 */
package app.master.boostmaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.master.boostmaster.util.AppHelper;

import java.io.File;
import java.util.ArrayList;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.PackageUtils;
import master.app.libcleaner.utils.StringUtils;
import master.app.libcleaner.utils.TrashUtils;

import msddb.tb14ze.oror.bedd.aedf.R;

public class TrashAppChangeDialog extends Activity implements View.OnClickListener{

	private TextView msgView;
	private ImageView iconView;
	private TextView cancelButton;
	private TextView cleanButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppHelper.init(this);
		setContentView(R.layout.activity_dialog);
		Intent intent = getIntent();
		// All inputs come from Intent extras. A missing boolean extra counts as not coming from an
		// install, so the uninstall wording is used.
		boolean fromInstall = intent.getBooleanExtra("extra_from_install", false);
		String appName = intent.getStringExtra("extra_app_name");
		String pkgName = intent.getStringExtra("extra_pkg_name");
		ArrayList<String> filePaths = intent.getStringArrayListExtra("extra_file_paths");
		ArrayList<Integer> suggestClean = intent.getIntegerArrayListExtra("extra_suggest_clean");
		
		// With no paths there is nothing to size or report, so the activity closes before any view
		// is filled in.
		if (filePaths == null || filePaths.isEmpty()) {
			finish();
			return;
		}
		
		long size = calculateTotalSize(filePaths);
		if (AppConfig.DEBUG) {
			Logger.i("TrashAppChangeDialog", "OnCreate this=" + this + ",fromInstall=" + fromInstall + ",appName="
					+ appName + ",pkgName=" + pkgName + ",size=" + size);
		}
		// A total of zero is shown as 4096 bytes, so files that sum to nothing still produce a
		// non-zero size in the message.
		size = size == 0L ? 4096L : size;
		showDialog(fromInstall, appName, pkgName, filePaths, size, false, suggestClean);
	}

	private void showDialog(boolean fromInstall, String appName, String pkgName, ArrayList<String> filePaths, long size, boolean b, ArrayList<Integer> suggestClean) {
		
		String msg = "";
		// The install case uses dialog_detail and the other case uses trash_uninstall_files. Both
		// are formatted with the app name first and the formatted size second.
		if (fromInstall) {
			msg = String.format(getString(R.string.dialog_detail), appName, StringUtils.formatBytes(size));
		}else {
			msg = String.format(getString(R.string.trash_uninstall_files), appName, StringUtils.formatBytes(size));
		}
		cancelButton = (TextView) findViewById(R.id.trash_clean_dialog_cancel);
		cleanButton = (TextView) findViewById(R.id.trash_clean_dialog_clean);
		msgView = (TextView) findViewById(R.id.trash_clean_apk_msg);
		iconView = (ImageView) findViewById(R.id.trash_clean_apk_icon);
		cleanButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// Html.fromHtml(String, int) exists only from API 24.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
			msgView.setText(Html.fromHtml(msg));
		}else {
			msgView.setText(Html.fromHtml(msg, Html.FROM_HTML_MODE_LEGACY));
		}

		// The icon is loaded from the package name, so without one the dialog closes after its
		// text has been set.
		if (pkgName != null) {
			iconView.setImageDrawable(PackageUtils.getPkgIcon(pkgName));
		}else {
			finish();
		}
	}
	/**
	 * Each path is sized with getFileSizeWithDepth at depth 10, and the sizes are added together.
	 * An exception stops the loop and returns the partial sum. For example, if the third of four
	 * paths throws, only the first two sizes are counted.
	 */
	private long calculateTotalSize(ArrayList<String> list) {
		long result = 0;
		if (list == null || list.isEmpty()) {
			return 0;
		}
		try {
			for (String path : list) {
				result += TrashUtils.getFileSizeWithDepth(new File(path), 10);
			}
		} catch (Exception e) {
			if (AppConfig.DEBUG) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog is finished and MainActivity is then started from it, so the main screen
		// replaces the dialog.
		case R.id.trash_clean_dialog_clean:
			finish();
			startActivity(new Intent(this, MainActivity.class));
			break;
		case R.id.trash_clean_dialog_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
