/*
 * Helpers around the Android package manager. They read installed and archive package data, judge
 * whether an app can move to external storage, and build and start intents for the settings
 * details, install, uninstall and launch screens. Lookups of installed apps go through
 * AppManagerCompat.getAppInfo and turn its NameNotFoundException into a fixed default, which
 * differs by method (false, true or null). Archive parsing sets sourceDir so that label and icon
 * load from the APK file. uninstallAndInstall updates the TrashesPubApi ignore list while an old
 * package is being replaced.
 */
package master.app.libcleaner.utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import master.app.libcleaner.R;
import master.app.libcleaner.compat.ActivityManagerCompat;
import master.app.libcleaner.compat.AppInfoCompat;
import master.app.libcleaner.compat.AppManagerCompat;
import master.app.libcleaner.compat.PackageCompat;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.space.TrashesPubApi;

public class PackageUtils {
	/**
	 * Bit 29, tested against ApplicationInfo.flags in canMoveToSD together with the system flag.
	 */
	public final static int FLAG_FORWARD_LOCK = 1 << 29;
	private static final String TAG = "PackageUtils";
	// Install location value meaning "not specified by the package".
	private static final int INSTALL_LOCATION_UNSPECIFIED = -1;
	/**
	 * Read once at class load from PackageCompat. moveToSDAdvice uses it when a package states no
	 * install location.
	 */
	private static int mDefaultInstallLocation = PackageCompat.getInstallLocation();

	/**
	 * Cases: a disabled package gives [false, false]; one already on external storage gives [true,
	 * true]; a forward-locked or system package gives [false, true]; any other gives
	 * [moveToSDAdvice, true]. Because isPkgEnabled returns true for unknown names, an unknown
	 * package still reaches the flag checks.
	 */
	public static boolean[] canMoveToSD(PackageInfo packageInfo) {
		int flags = packageInfo.applicationInfo.flags;
		boolean[] ret = new boolean [2];

		if (!isPkgEnabled(packageInfo.packageName)) {
			ret[0] = false;
			ret[1] = false;
		} else if ((flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0) {
			ret[0] = true;
			ret[1] = true;
		} else if ((flags & FLAG_FORWARD_LOCK) != 0 || isSystemApp(flags)) {
			ret[0] = false;
			ret[1] = true;
		} else {
			ret[0] = moveToSDAdvice(packageInfo);
			ret[1] = true;
		}

		return ret;
	}

	public static Intent getAppDetailsIntent(String packageName) {
		Intent intent;

		// API 9 and later use the public details action with a "package:" URI. Older versions
		// target the settings class directly, with an extra key that depends on whether the
		// version is Froyo.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
			intent.setData(Uri.fromParts("package", packageName, null));
		} else {
			intent = new Intent(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");

			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
				intent.putExtra("pkg", packageName);
			} else {
				intent.putExtra("com.android.settings.ApplicationPkgName", packageName);
			}
		}

		return intent;
	}

	/**
	 * Parses the archive at pkgLocation. The source dirs are pointed at that file so the icon is
	 * read from it. A parse failure or a null parse result gives null.
	 */
	public static Drawable getAppIcon(Context ctx, String pkgLocation) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pkgInfo = null;

		try {
			pkgInfo = pm.getPackageArchiveInfo(pkgLocation, 0);
		} catch (Exception e) {
			if (AppConfig.DEBUG) {
				e.printStackTrace();
			}
		}

		if (pkgInfo != null) {
			ApplicationInfo appInfo = pkgInfo.applicationInfo;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				appInfo.sourceDir = pkgLocation;
				appInfo.publicSourceDir = pkgLocation;
			}

			return pm.getApplicationIcon(appInfo);
		}

		return null;
	}

	public static PkgInfo getArchievePkgInfo(Context ctx, String pkgLoc) {
		return getArchievePkgInfo(ctx, pkgLoc, true);
	}

	/**
	 * Serves both public wrappers, which differ only in needIcon. The label is trimmed through
	 * StringUtils.trimAppName, and a null label becomes "". Returns null when the archive cannot
	 * be parsed.
	 */
	private static PkgInfo getArchievePkgInfo(Context ctx, String pkgLoc, boolean needIcon) {
		PackageManager pm = ctx.getPackageManager();
		PackageInfo pkgInfo = null;

		try {
			pkgInfo = pm.getPackageArchiveInfo(pkgLoc, 0);
		} catch (Exception e) {
			if (AppConfig.DEBUG) {
				Logger.e(TAG, "parse apk failed", e);
			}
		}

		if (pkgInfo != null) {
			ApplicationInfo app = pkgInfo.applicationInfo;

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				app.sourceDir = pkgLoc;
				app.publicSourceDir = pkgLoc;
			}

			PkgInfo pi = new PkgInfo();

			pi.pkgName = pkgInfo.packageName;
			pi.versionName = pkgInfo.versionName;
			pi.versionCode = pkgInfo.versionCode;

			CharSequence appLabel = pm.getApplicationLabel(app);
			if (appLabel != null) {
				pi.label = StringUtils.trimAppName(appLabel.toString());
			} else {
				pi.label = "";
			}

			if (needIcon) {
				pi.icon = pm.getApplicationIcon(app);
			}
			return pi;
		}

		return null;
	}

	public static PkgInfo getArchievePkgInfoWithoutIcon(Context ctx, String pkgLoc) {
		return getArchievePkgInfo(ctx, pkgLoc, false);
	}

	/**
	 * Collects launcher-visible packages marked as system. The map is keyed by package name, so a
	 * package with several launcher activities appears once. Packages that AppManagerCompat cannot
	 * resolve are skipped. The result follows HashMap order, not query order.
	 */
	public static ArrayList<AppInfoCompat> getInstalledSystemApps(Context context) {
		HashMap<String, AppInfoCompat> pis = new HashMap<>();
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		ArrayList<AppInfoCompat> apps;

		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		PackageManager pm = context.getPackageManager();
		List<ResolveInfo> installedApps = pm.queryIntentActivities(mainIntent, 0);

		if (installedApps == null || installedApps.size() == 0) {
			apps = new ArrayList<AppInfoCompat>();
		} else {
			for (ResolveInfo ri : installedApps) {
				AppInfoCompat pi = null;
				String pkgName = ri.activityInfo.packageName;

				try {
					pi = AppManagerCompat.getAppInfo(pkgName);
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				}

				if (pi.isSystem) {
					pis.put(pkgName, pi);
				}
			}

			apps = new ArrayList<AppInfoCompat>(pis.values());
		}

		return apps;
	}

	/**
	 * Counts over AppManagerCompat.getAllApplications, so apps without a launcher entry are
	 * included too.
	 */
	public static int getInstalledUserAppCount(Context context) {
		List<AppInfoCompat> apps = AppManagerCompat.getAllApplications();
		int nr = 0;

		for (AppInfoCompat app : apps) {
			if (!app.isSystem) {
				nr++;
			}
		}

		return nr;
	}

	/**
	 * Null when the package is not found.
	 */
	public static Drawable getPkgIcon(String packageName) {
		Drawable ret = null;

		try {
			AppInfoCompat appInfoCompat = AppManagerCompat.getAppInfo(packageName);

			ret = appInfoCompat.getIcon(null);
		} catch (PackageManager.NameNotFoundException e) {
			if (AppConfig.DEBUG) {
				Logger.w(TAG, "Failed to find out " + packageName, e);
			}
		}

		return ret;
	}

	/**
	 * Null when the package is not found. getVersionCode and getVersionName turn that null into
	 * their own defaults.
	 */
	public static PackageInfo getPkgInfo(Context ctx, String packageName) {
		PackageInfo pkgInfo = null;

		try {
			pkgInfo = AppManagerCompat.getAppInfo(packageName).getPackage();
		} catch (PackageManager.NameNotFoundException e) {
		}

		return pkgInfo;
	}

	public static String getPkgLabel(String packageName) {
		String ret = null;

		try {
			AppInfoCompat appInfoCompat = AppManagerCompat.getAppInfo(packageName);

			ret = appInfoCompat.getLabel();
		} catch (PackageManager.NameNotFoundException e) {
		}

		return ret;
	}

	public static int getVersionCode(Context ctx, String packageName, int defaultVersionCode) {
		PackageInfo pkgInfo = getPkgInfo(ctx, packageName);

		return pkgInfo != null ? pkgInfo.versionCode : defaultVersionCode;
	}

	public static String getVersionName(Context ctx, String packageName) {
		PackageInfo pkgInfo = getPkgInfo(ctx, packageName);

		return pkgInfo != null ? pkgInfo.versionName : null;
	}

	/**
	 * Compares only the first signature on each side. It returns true only when both exist and
	 * differ. An unknown package, or any exception such as an empty or null signatures array,
	 * gives false.
	 */
	public static boolean hasMismatchSignature(Context ctx, String packageName, PackageInfo packageInfo) {
		boolean hasMismatchSig = false;

		try {
			Signature[] sigs = AppManagerCompat.getAppInfo(packageName).getSignatures();

			if (!packageInfo.signatures[0].equals(sigs[0])) {
				hasMismatchSig = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		} catch (Exception e) {
			if (AppConfig.DEBUG) {
				Logger.w(TAG, "failed to get signatures", e);
			}

			return false;
		}

		return hasMismatchSig;
	}

	public static void installApp(Context ctx, String pkgLocation) {
		openInstaller(ctx, pkgLocation);
	}

	/**
	 * True when at least one activity resolves the intent.
	 */
	public static boolean isActivityAvailable(Context ctx, Intent intent) {
		PackageManager pm = ctx.getPackageManager();
		List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

		return list != null && list.size() > 0;
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public static boolean isOnExternalStorage(Context ctx, String pkgNameOrUid) {
		try {
			AppInfoCompat appInfoCompat = AppManagerCompat.getAppInfo(pkgNameOrUid);

			return (appInfoCompat.getFlag() & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Unknown packages count as enabled.
	 */
	public static boolean isPkgEnabled(String pkgNameOrUid) {
		try {
			AppInfoCompat appInfoCompat = AppManagerCompat.getAppInfo(pkgNameOrUid);

			return appInfoCompat.isEnabled();
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	public static boolean isPkgInstalled(Context ctx, String packageName) {
		PackageManager pm = ctx.getPackageManager();

		try {
			return pm.getPackageInfo(packageName, 0) != null;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private static boolean isSystemApp(int flag) {
		return ((flag & ApplicationInfo.FLAG_SYSTEM) != 0);
	}

	/**
	 * Unknown packages count as system here, while isOnExternalStorage reports false for them.
	 */
	public static boolean isSystemApp(Context ctx, String pkgNameOrUid) {
		try {
			AppInfoCompat appInfoCompat = AppManagerCompat.getAppInfo(pkgNameOrUid);

			return appInfoCompat.isSystem();
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/**
	 * True for a preinstalled app that was never updated. Flags with FLAG_SYSTEM and
	 * FLAG_UPDATED_SYSTEM_APP both set give false.
	 */
	public static boolean isSystemAppNotUpdated(int flag) {
		return ((flag & ApplicationInfo.FLAG_SYSTEM) != 0) && ((flag & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) == 0);
	}

	public static void killPackage(ActivityManager am, String pkgNameOrUid) {
		ActivityManagerCompat.killBackgroundProcesses(am, pkgNameOrUid);
	}

	public static void killPackage(Context ctx, String pkgNameOrUid) {
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);

		killPackage(am, pkgNameOrUid);
	}

	/**
	 * Advises external storage when the package prefers external or auto. When it states nothing
	 * (-1), the device default read at class load decides. Internal-only packages and a null
	 * packageInfo give false.
	 */
	public static boolean moveToSDAdvice(PackageInfo packageInfo) {
		boolean advice = false;

		if (packageInfo != null) {
			int preferredLoc = PackageCompat.packageInfo_installLocation(packageInfo);
			if (preferredLoc == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL
					|| preferredLoc == PackageInfo.INSTALL_LOCATION_AUTO) {
				return true;
			} else if (preferredLoc == INSTALL_LOCATION_UNSPECIFIED
					&& mDefaultInstallLocation == PackageInfo.INSTALL_LOCATION_PREFER_EXTERNAL) {
				return true;
			}
		}
		return advice;
	}

	public static void openInstalledDetail(final Context context, final String packageName) {
		Intent intent = getAppDetailsIntent(packageName);
		if (isActivityAvailable(context, intent)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**
	 * Tries ACTION_INSTALL_PACKAGE with a file URI, and falls back to ACTION_VIEW typed with the
	 * APK MIME when nothing resolves. NEW_TASK lets a non-activity context start it.
	 * ActivityNotFoundException is caught, so failure is silent.
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void openInstaller(Context ctx, String pkgLocation) {
		// new install intent.
		Intent i = new Intent(Intent.ACTION_INSTALL_PACKAGE, Uri.fromFile(new File(pkgLocation)));

		if (!isActivityAvailable(ctx, i)) {
			i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(Uri.fromFile(new File(pkgLocation)), MimeTypes.MIME_APK);
		}

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			ctx.startActivity(i);
		} catch (ActivityNotFoundException e) {
			if (AppConfig.DEBUG) {
				e.printStackTrace();
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static void openUninstaller(Context ctx, String packageName, boolean newTask) {
		Uri packageUri = Uri.parse("package:" + packageName);
		Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageUri);

		if (!isActivityAvailable(ctx, intent)) {
			intent.setAction(Intent.ACTION_DELETE);
		}

		if (newTask) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		if (isActivityAvailable(ctx, intent)) {
			ctx.startActivity(intent);
		} else {
			ToastUtils.show(ctx, R.string.uninstallerlist_intent_not_exist, Toast.LENGTH_SHORT);
		}
	}

	/**
	 * True only when a launch intent exists and starting it does not throw.
	 */
	public static boolean startupApp(Context ctx, String pkgName) {
		try {
			PackageManager pkgManager = ctx.getPackageManager();
			Intent intent = pkgManager.getLaunchIntentForPackage(pkgName);

			if (intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				ctx.startActivity(intent);
				return true;
			}
		} catch (Exception e) {
			if (AppConfig.DEBUG) {
				Logger.w(TAG, "Failed to startup the app: " + pkgName, e);
			}
		}

		return false;
	}

	/**
	 * If the old package is already gone, it is taken off the TrashesPubApi ignore list and only
	 * the installer opens. Otherwise it is added to that list, and the installer and then the
	 * uninstaller are started. Both paths return false.
	 */
	public static boolean uninstallAndInstall(Context context, String uninstallingPkg, String installingPkg) {
		boolean uninstalled = !AppManagerCompat.getAppInfoNoFail(uninstallingPkg).isValid();

		if (uninstalled) {
			TrashesPubApi.removeIgnorePackage(uninstallingPkg);
			openInstaller(context, installingPkg);
		} else {
			TrashesPubApi.addIgnorePackage(uninstallingPkg);
			openInstaller(context, installingPkg);
			openUninstaller(context, uninstallingPkg, true);
		}

		return false;
	}

	/**
	 * Starts one uninstall screen per package, each in a new task, in list order, without waiting
	 * for any of them.
	 */
	public static void uninstallApps(Context context, ArrayList<String> packages) {
		for (String pkg : packages) {
			openUninstaller(context, pkg, true);
		}
	}

	/**
	 * Filled by getArchievePkgInfo; icon stays null in the WithoutIcon variant.
	 */
	public static class PkgInfo {
		public Drawable icon;
		public int versionCode;
		public String label;
		public String pkgName;
		public String versionName;
	}
}
