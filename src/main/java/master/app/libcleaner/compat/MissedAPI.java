/*
 * Resolves platform constants and hidden or version-dependent methods by reflection, once, in a
 * static block that runs when the class is first used. Each constant is read from its platform
 * field, and a built-in fallback literal is kept when the read fails. Each Method is cached, or
 * left null when it cannot be found. The public static fields expose the resolved constants, and
 * each wrapper invokes its cached Method on the given object; it returns a fallback value, or does
 * nothing, when the Method is null or the call throws. init only logs in debug builds, but calling
 * it forces the static block to run.
 */
package master.app.libcleaner.compat;

import android.app.SearchManager;
import android.appwidget.AppWidgetHost;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.utils.Logger;

public class MissedAPI {
	/**
	 * Binary name of the nested styleable class, passed to loadClass; the dollar sign separates
	 * the nested class from R.
	 */
	public final static String com_android_internal_R_styleable = "com.android.internal.R$styleable";

	/**
	 * Reflective handles filled by the static block; each stays null when its lookup fails, and
	 * the wrappers check for null before invoking.
	 */
	static Method methodSameAs;
    static Method methodGetXVelocityInt;
    static Method methodGetXVelocityVoid;
	static Method methodCurrentToCanonicalPackageNames;
	static Method methodGetGlobalSearchActivity;
	static Method methodConnectivityManager_getMobileDataEnabled;
	static Method methodConnectivityManager_setMobileDataEnabled;
	static Method methodWifiManager_getWifiApState;
	static Method methodWifiManager_setWifiApEnabled;
	static Method methodAppWidgetHost_clearViews;

	static {
		// Private API
		ClassLoader classLoader = ClassLoader.getSystemClassLoader();
		// All six styleable reads share one try, so the first failure stops the chain: fields read
		// before it keep their values, and the rest stay at their defaults of null or 0.
		Class<?> com_android_internal_R_styleable_class = null;
		try {
			com_android_internal_R_styleable_class = classLoader
					.loadClass(com_android_internal_R_styleable);
			Field f = com_android_internal_R_styleable_class
					.getDeclaredField("AppWidgetProviderInfo");
			com_android_internal_R_styleable_AppWidgetProviderInfo = (int[]) f
					.get(null);

			f = com_android_internal_R_styleable_class
					.getDeclaredField("AppWidgetProviderInfo_configure");
			// Field.get returns the static int boxed as an Integer, which is unboxed into the int
			// field.
			com_android_internal_R_styleable_AppWidgetProviderInfo_configure = (Integer) f
					.get(null);

			f = com_android_internal_R_styleable_class
					.getDeclaredField("AppWidgetProviderInfo_initialLayout");
			com_android_internal_R_styleable_AppWidgetProviderInfo_initialLayout = (Integer) f
					.get(null);

			f = com_android_internal_R_styleable_class
					.getDeclaredField("AppWidgetProviderInfo_minHeight");
			com_android_internal_R_styleable_AppWidgetProviderInfo_minHeight = (Integer) f
					.get(null);

			f = com_android_internal_R_styleable_class
					.getDeclaredField("AppWidgetProviderInfo_minWidth");
			com_android_internal_R_styleable_AppWidgetProviderInfo_minWidth = (Integer) f
					.get(null);

			f = com_android_internal_R_styleable_class
					.getDeclaredField("AppWidgetProviderInfo_updatePeriodMillis");
			com_android_internal_R_styleable_AppWidgetProviderInfo_updatePeriodMillis = (Integer) f
					.get(null);
		} catch (Exception ex) {
		}

		// Private API
		String s = "android.settings.MANAGE_ALL_APPLICATIONS_SETTINGS";
		// The literal already in s is kept when the Settings field is missing or unreadable.
		try {
			Field f = Settings.class
					.getDeclaredField("ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS");
			s = (String) f.get(null);
		} catch (Exception ex) {
		}
		android_provider_Settings_ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS = s;
		
		// Private API
		try {
			// Tries Settings$Secure first, then Settings$Global, and only then the literal. The
			// result goes into the final field once, afterwards, because a blank final cannot be
			// assigned in both a try and its catch.
			s = (String) classLoader.loadClass("android.provider.Settings$Secure").getDeclaredField("MOBILE_DATA").get(null);
		} catch (Exception ex) {
			try{
				s = (String) classLoader.loadClass("android.provider.Settings$Global").getDeclaredField("MOBILE_DATA").get(null);
			}catch (Exception ex1) {
				s = "mobile_data";
			}
		}
		android_provider_Settings_MOBILE_DATA = s;
		
		// Default value: 255
		int res = 255;
		String cls = "android.os.Power";
		// Only a missing android.os.Power class leads to trying PowerManager; if Power exists but
		// lacks a readable BRIGHTNESS_ON, 255 is kept without the second try.
		try {
			res = Class.forName(cls).getDeclaredField("BRIGHTNESS_ON").getInt(null);
		} catch (ClassNotFoundException e) {
			cls = "android.os.PowerManager";
			try {
				res = Class.forName(cls).getDeclaredField("BRIGHTNESS_ON").getInt(null);
			} catch (ClassNotFoundException e1) {
			} catch (NoSuchFieldException e1) {
			} catch (IllegalArgumentException e1) {
			} catch (IllegalAccessException e1) {
			}
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		android_os_Power_BRIGHTNESS_ON = res;
		
		// Each AP-state constant starts from a fallback literal in the local res, which the field
		// read overwrites when it succeeds; res then feeds the final field exactly once.
		res = 12;
		try {
			res = WifiManager.class.getDeclaredField(
					"WIFI_AP_STATE_ENABLING").getInt(null);
		} catch (Exception ex) {
		}
		WifiManager_WIFI_AP_STATE_ENABLING = res;
			
		res = 13;
		try {
			res = WifiManager.class.getDeclaredField("WIFI_AP_STATE_ENABLED").getInt(null);
		} catch (Exception ex) {
		}
		WifiManager_WIFI_AP_STATE_ENABLED = res;
		
		res = 14;
		try {
			res = WifiManager.class.getDeclaredField("WIFI_AP_STATE_FAILED").getInt(null);
		} catch (Exception ex) {
		}
		WifiManager_WIFI_AP_STATE_FAILED = res;
		
		try {
			// These fields are not final, so the try and the catch can each assign them directly.
			Intent_EXTRA_CHANGED_PACKAGE_LIST = (String) Intent.class.getDeclaredField("EXTRA_CHANGED_PACKAGE_LIST").get(null);
		} catch (Exception ex) {
			Intent_EXTRA_CHANGED_PACKAGE_LIST = "android.intent.extra.changed_package_list";
		}

		try {
			Intent_ACTION_EXTERNAL_APPLICATIONS_AVAILABLE  = (String) Intent.class.getDeclaredField("ACTION_EXTERNAL_APPLICATIONS_AVAILABLE").get(null);
		} catch (Exception ex) {
			Intent_ACTION_EXTERNAL_APPLICATIONS_AVAILABLE = "android.intent.action.EXTERNAL_APPLICATIONS_AVAILABLE";
		}
		
		try {
			Intent_ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE = (String) Intent.class.getDeclaredField("ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE").get(null);
		} catch (Exception ex) {
			Intent_ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE = "android.intent.action.EXTERNAL_APPLICATIONS_UNAVAILABLE";
		}
		
		try {
			// The fallbacks 8 and 0xff00 agree with each other: the mask keeps bits 8 to 15 and
			// the shift moves them down, so an action of 0x0105 gives (0x0105 & 0xff00) >> 8 = 1.
			MotionEvent_ACTION_POINTER_INDEX_SHIFT = (Integer) MotionEvent.class.getDeclaredField("ACTION_POINTER_INDEX_SHIFT").get(null);
		} catch (Exception ex) {
			MotionEvent_ACTION_POINTER_INDEX_SHIFT = 8;
		}
		
		try {
			MotionEvent_ACTION_POINTER_INDEX_MASK = (Integer) MotionEvent.class.getDeclaredField("ACTION_POINTER_INDEX_MASK").get(null);
		} catch (Exception ex) {
			MotionEvent_ACTION_POINTER_INDEX_MASK = 0xff00;
		}
		
		// Bitmap.sameAs
		try {
			// getDeclaredMethod finds only methods declared on the class itself, public or not,
			// and not inherited ones.
			methodSameAs = Bitmap.class.getDeclaredMethod("sameAs",	Bitmap.class);
		} catch (Exception ex) {
		}
		
		// VelocityTracker.getXVelocity(int)
		try {
			// Both lookups share one try: if the int overload is missing, the no-argument lookup
			// is skipped and both fields stay null.
			methodGetXVelocityInt = VelocityTracker.class.getDeclaredMethod("getXVelocity",	int.class);
			methodGetXVelocityVoid = VelocityTracker.class.getDeclaredMethod("getXVelocity");
		} catch (Exception ex) {
		}
		
		// PackageManager.currentToCanonicalPackageNames
		try {
			// The single parameter type is String[], matched exactly.
			methodCurrentToCanonicalPackageNames = PackageManager.class.getDeclaredMethod("currentToCanonicalPackageNames", new Class<?>[] { String[].class });
		} catch (Exception ex) {
		}
		
		// SearchManager.getGlobalSearchActivity
		try {
			methodGetGlobalSearchActivity = SearchManager.class.getDeclaredMethod("getGlobalSearchActivity");
		} catch (Exception ex) {
		}
		
		// Hidden API
		try {
			// Each of the next five lookups sets its field to null on NoSuchMethodException, and a
			// null field makes the matching wrapper return its default.
			methodConnectivityManager_getMobileDataEnabled = ConnectivityManager.class
					.getDeclaredMethod("getMobileDataEnabled");
		} catch (NoSuchMethodException e) {
			methodConnectivityManager_getMobileDataEnabled = null;
		}
		
		// Hidden API
		try {
			methodConnectivityManager_setMobileDataEnabled = ConnectivityManager.class
					.getDeclaredMethod("setMobileDataEnabled", boolean.class);
		} catch (NoSuchMethodException e) {
			methodConnectivityManager_setMobileDataEnabled = null;
		}
		
		// Hidden API
		try {
			methodWifiManager_getWifiApState = WifiManager.class
					.getDeclaredMethod("getWifiApState");
		} catch (NoSuchMethodException e) {
			methodWifiManager_getWifiApState = null;
		}
		
		// Hidden API
		try {
			methodWifiManager_setWifiApEnabled = WifiManager.class.getDeclaredMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class);
		} catch (NoSuchMethodException e) {
			methodWifiManager_setWifiApEnabled = null;
		}
		
		// Hidden API
		try {
			methodAppWidgetHost_clearViews = AppWidgetHost.class.getDeclaredMethod("clearViews");
			// setAccessible lets invoke call the method even when it is not public.
			methodAppWidgetHost_clearViews.setAccessible(true);
		} catch (NoSuchMethodException e) {
			methodAppWidgetHost_clearViews = null;
		}
	}

	//Hidden API
	public final static String android_provider_Settings_ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS;
	/**
	 * These declarations carry no initializer because the static block above assigns them; an
	 * initializer added here would run after that block and replace its value.
	 */
	public final static String android_provider_Settings_MOBILE_DATA;
	public final static int android_os_Power_BRIGHTNESS_ON;
	public static int[] com_android_internal_R_styleable_AppWidgetProviderInfo;
	public static int com_android_internal_R_styleable_AppWidgetProviderInfo_initialLayout;
	public static int com_android_internal_R_styleable_AppWidgetProviderInfo_minHeight;
	public static int com_android_internal_R_styleable_AppWidgetProviderInfo_minWidth;
	public static int com_android_internal_R_styleable_AppWidgetProviderInfo_configure;
	public static int com_android_internal_R_styleable_AppWidgetProviderInfo_updatePeriodMillis;
	public static final int WifiManager_WIFI_AP_STATE_ENABLING;
	public static final int WifiManager_WIFI_AP_STATE_ENABLED;
	public static final int WifiManager_WIFI_AP_STATE_FAILED;
	public static String Intent_EXTRA_CHANGED_PACKAGE_LIST;
	public static String Intent_ACTION_EXTERNAL_APPLICATIONS_AVAILABLE;
	public static String Intent_ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE;
	public static int MotionEvent_ACTION_POINTER_INDEX_SHIFT;
	public static int MotionEvent_ACTION_POINTER_INDEX_MASK;
	
	/**
	 * Silently does nothing when clearViews was not found, or when the call throws an argument,
	 * access or target exception.
	 */
	public static void AppWidgetHost_clearViews(AppWidgetHost obj) {
		if (methodAppWidgetHost_clearViews != null) {
			try {
				methodAppWidgetHost_clearViews.invoke(obj);
			} catch (IllegalArgumentException ex) {
			} catch (IllegalAccessException ex) {
			} catch (InvocationTargetException ex) {
			}
		}
	}

	/**
	 * Uses Bitmap.sameAs when it was resolved and the call succeeds; otherwise it falls back to
	 * equals on obj, and a null obj yields false.
	 */
	public static boolean Bitmap_sameAs(Bitmap obj, Bitmap other) {
		boolean ret = false;
		if (methodSameAs != null) {
			try {
				return (Boolean) methodSameAs.invoke(obj, other);
			} catch (Exception ex) {
			}
		}
		if (obj != null) {
			ret = obj.equals(other);
		}
		return ret;
	}
	
	public static void Canvas_setBitmap(Canvas obj, Bitmap bitmap) {
		if (bitmap != null) {
			obj.setBitmap(bitmap);
		} else {
			// With a null bitmap, the canvas is detached only from Ice Cream Sandwich on; on older
			// levels the call is skipped and the canvas keeps its current bitmap.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				obj.setBitmap(null);
			}
		}
	}

	/**
	 * Returns false both when the method is missing and when it throws, so callers cannot tell an
	 * unknown state from disabled data.
	 */
	public static boolean ConnectivityManager_getMobileDataEnabled(ConnectivityManager obj) {
		boolean res = false;
		if (methodConnectivityManager_getMobileDataEnabled != null) {
			try {
				res = (Boolean) methodConnectivityManager_getMobileDataEnabled
						.invoke(obj);
			} catch (Exception ex) {
				res = false;
			}
		}
		return res;
	}

	/**
	 * No-op when the setter is missing; any failure is swallowed and not reported.
	 */
	public static void ConnectivityManager_setMobileDataEnabled(
			ConnectivityManager obj, boolean value) {
		if (methodConnectivityManager_setMobileDataEnabled != null) {
			try {
				methodConnectivityManager_setMobileDataEnabled
						.invoke(obj, value);
			} catch (Exception ex) {
			}
		}
	}
	

	/**
	 * Returns the input array itself when the method is missing or the call throws.
	 */
	public static String[] PackageManager_currentToCanonicalPackageNames(PackageManager obj, String[] packages) {
		String ret[] = packages;
		if (methodCurrentToCanonicalPackageNames != null) {
			try {
				// Wrapping in Object[] stops invoke from spreading the String[] elements as
				// separate arguments.
				ret = (String[]) methodCurrentToCanonicalPackageNames.invoke(obj, new Object[] {packages});
			} catch (Exception e) {
			}
		}
		return ret;
	}
	
	/**
	 * Null when the lookup failed or the call throws.
	 */
	public static ComponentName SearchManager_getGlobalSearchActivity(SearchManager obj) {
		ComponentName ret = null;
		if (methodGetGlobalSearchActivity != null) {
			try {
				ret = (ComponentName) methodGetGlobalSearchActivity.invoke(obj, new Object[]{});
			} catch (Exception ex) {
				ret = null;
			}
		}
		return ret;
	}
	

	/**
	 * pointerId is used only through the reflected int overload; when that is missing or fails,
	 * the pointer-less getXVelocity is returned instead.
	 */
	public static float VelocityTracker_getXVelocity(VelocityTracker obj, int pointerId) {
		float ret = 0;
		if (methodGetXVelocityInt != null) {
			try {
				ret = (Float) methodGetXVelocityInt.invoke(obj, new Object[]{pointerId});
			} catch (Exception ex) {
				ret = obj.getXVelocity();
			}
		}else{
			ret = obj.getXVelocity();
		}
		return ret;
	}
	
	public static int WifiManager_getWifiApState(WifiManager obj) {
		// WifiManager_WIFI_AP_STATE_FAILED is already set by the static block, which runs before
		// any static method, so this default is the platform value or its fallback literal.
		int ret = WifiManager_WIFI_AP_STATE_FAILED;
		if (methodWifiManager_getWifiApState != null) {
			try {
				ret = (Integer) methodWifiManager_getWifiApState.invoke(obj);
			} catch (Exception ex) {
				ret = WifiManager_WIFI_AP_STATE_FAILED;
			}
		} 
		return ret;
	}
	
	/**
	 * Returns the reflected call's Boolean result, or false when the method is missing or throws.
	 */
	public static boolean WifiManager_setWifiApEnabled(WifiManager obj, WifiConfiguration wifiConfig, boolean enabled) {
		boolean ret = false;
		if (methodWifiManager_setWifiApEnabled != null) {
			try {
				ret = (Boolean) methodWifiManager_setWifiApEnabled.invoke(obj, wifiConfig, enabled);
			} catch (Exception ex) {
				ret = false;
			}
		} 
		return ret;
	}

	/**
	 * Calling this forces class initialization, so every lookup in the static block happens here
	 * rather than at the first wrapper call; the debug log is its only other effect.
	 */
	public static void init() {
		if (AppConfig.DEBUG) {
			Logger.i("MissedAPI", "Init MissedAPI");
		}
	}

}
