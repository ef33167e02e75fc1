/*
 * Static display helpers for decoding bitmap resources, converting between dip, sp and px, scaling
 * bitmaps and toggling a view's drawing cache. Density and screen size are read lazily from the
 * application's default display and cached in static fields, where zero means not yet read.
 * onConfigurationChanged clears those caches so the next getter re-reads the metrics. Two methods
 * reach into framework internals by reflection and swallow every failure. No synchronization
 * guards the shared static fields.
 */
package master.app.libcleaner.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import master.app.libcleaner.AppApplication;

public class UiUtils {
	static final int MIN_SDK_LEVEL = 11;
	/**
	 * 256 << 10 evaluates to 262144 and 32 << 20 to 33554432.
	 */
	static final int MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE = (256 << 10);
	static final int MIN_PHYSCIAL_MEM_TO_ENABLE_DRAWING_CACHE_ICS = 327680;
	static final int MIN_SYSTEM_PHYSICAL_MEM_TO_ENABLE_HARDWRE_ACCELERATION = 327680;
	static final int MIN_SYSTEM_FREE_MEM_TO_ENABLE_HARDWRE_ACCELERATION = 32 << 20;
	static final int MIN_HEAP_TO_ENABLE_DRAWING_CACHE = 24;
	static final int MIN_HEAP_TO_ENABLE_DRAWING_CACHE_ICS = 32;
	static final int MIN_MEMORY_CLASS = 48;

	
	static int sShouldEnableDrawingCache = -1;
	static int sShouldEnableHardwareAcceleration = -1;
	
	/**
	 * Zero marks each cached metric as not yet read; the getters fill it on first use and
	 * onConfigurationChanged resets it.
	 */
	private static float sDensity = 0; // getDensity()
	private static int sDensityDpi = 0; // getDensityDpi()

	private static int sScreenWidth = 0;
	private static int sScreenHeight = 0;

	/**
	 * One Rect reused by every getStatusBarHeight call instead of allocating a new one each time.
	 */
	private static Rect sRectStatusBar = new Rect();
	
	
	/**
	 * inScaled lets the decoder scale the resource to the display density, and the bitmap is then
	 * tagged with the display's densityDpi so drawing does not scale it again. The id must name a
	 * decodable bitmap, since the result is dereferenced at once.
	 */
	public static Bitmap decodeBitmap(Resources r, int id) {
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false; 
		opts.inDither = false;
		opts.inScaled = true;
		Bitmap b = BitmapFactory.decodeResource(r, id, opts);
		b.setDensity(AppApplication.getInstance().getResources().getDisplayMetrics().densityDpi);
		return b;
	}
	
	/**
	 * Keeps the resource's stored pixel size but tags it with the display density, so it draws at
	 * one bitmap pixel per screen pixel.
	 */
	public static Bitmap decodeBitmapWithoutScale(int id) {
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inScaled = false;
		Resources r = AppApplication.getInstance().getResources();
		Bitmap b = BitmapFactory.decodeResource(r, id, opts);
		b.setDensity(r.getDisplayMetrics().densityDpi);
		return b;
	}
	
	/**
	 * Reads InputMethodManager's static mInstance and sets three of its view fields to null by
	 * reflection. It stops silently at the first failure, including the NullPointerException
	 * thrown when the instance is null, so earlier fields may already be cleared.
	 */
	public static void destroyIMM() {
		try {
			final Class<?> inputMethodManagerClass = ClassLoader.getSystemClassLoader().loadClass("android.view.inputmethod.InputMethodManager");
			Field f = inputMethodManagerClass.getDeclaredField("mInstance");
			f.setAccessible(true);
			Object im = f.get(null);
			
			Field mCurRootViewField = inputMethodManagerClass.getDeclaredField("mCurRootView");
			mCurRootViewField.setAccessible(true);
			mCurRootViewField.set(im, null);

			Field mServedViewField = inputMethodManagerClass.getDeclaredField("mServedView");
			mServedViewField.setAccessible(true);
			mServedViewField.set(im, null);

			Field mNextServedViewField = inputMethodManagerClass.getDeclaredField("mNextServedView");
			mNextServedViewField.setAccessible(true);
			mNextServedViewField.set(im, null);
		} catch (ClassNotFoundException ignored) {
		} catch (SecurityException ignored) {
		} catch (IllegalArgumentException ignored) {
		} catch (IllegalAccessException ignored) {
		} catch (NoSuchFieldException ignored) {
		} catch (NullPointerException ignored) {
		}
	}

	/**
	 * dip * density + 0.5f
	 */
	public static int dipToPx(int dipValue) {
		// For example, 3 dip at density 1.5 gives 4.5 + 0.5 = 5 px; for negative inputs the cast
		// truncates toward zero.
		return (int) (dipValue * getDensity() + 0.5f);
	}

	/**
	 * Same formula without truncation, so the 0.5 offset stays in the result: 10 dip at density
	 * 1.5 gives 15.5.
	 */
	public static float dipToPxFloat(int dipValue) {
		return dipValue * getDensity() + 0.5f;
	}

	public static void disableHardwareAcceleration() {
		// Runs only above API level 10 and invokes the static HardwareRenderer.disable(true) by
		// reflection; if that fails, nothing changes and no error is reported.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			try {
				final Class<?> hardwareRendererClass = ClassLoader.getSystemClassLoader().loadClass("android.view.HardwareRenderer");
				if (hardwareRendererClass != null) {
					Method disableMethod = hardwareRendererClass.getDeclaredMethod("disable", new Class[] { boolean.class });
					disableMethod.setAccessible(true);
					disableMethod.invoke(null, new Object[] { true });
				}
			} catch (SecurityException ignored) {
			} catch (ClassNotFoundException ignored) {
			} catch (NoSuchMethodException ignore) {
			} catch (IllegalArgumentException ignored) {
			} catch (IllegalAccessException ignored) {
			} catch (InvocationTargetException ignored) {
			}
		}
	}


	/**
	 * The first call reads the default display's metrics through the application's window manager;
	 * later calls return the cached value until onConfigurationChanged clears it.
	 */
	public static float getDensity() {
		if (sDensity == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) AppApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			sDensity = dm.density;
		}
		return sDensity;
	}

	/**
	 * Same lazy caching as getDensity, using zero as the unread marker.
	 */
	public static int getDensityDpi() {
		if (sDensityDpi == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) AppApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			sDensityDpi = dm.densityDpi;
		}
		return sDensityDpi;
	}

	public static int getScreenHeightPixels() {
		if (sScreenHeight == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) AppApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			sScreenHeight = dm.heightPixels;
		}
		return sScreenHeight;
	}

	public static int getScreenWidthPixels() {
		if (sScreenWidth == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			((WindowManager) AppApplication.getInstance().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
			sScreenWidth = dm.widthPixels;
		}
		return sScreenWidth;
	}

	/**
	 * Returns the top of the window's visible display frame as the status bar height; a null
	 * activity or a top of 0 gives 0.
	 */
	public static int getStatusBarHeight(Activity activity) {

		int result = 0;
		if (null != activity) {
			activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(sRectStatusBar);
			if (sRectStatusBar.top > 0)
				result = sRectStatusBar.top;
		}

		return result;
	}

	/**
	 * newConfig is not read. Clearing the four caches makes the next getter re-read display
	 * metrics, so without this call the old sizes keep being returned.
	 */
	public static void onConfigurationChanged(Configuration newConfig) {
		sDensity = 0;
		sDensityDpi = 0;
		sScreenWidth = 0;
		sScreenHeight = 0;
	}

	public static int pxToDip(int pxValue) {
		// For example, 25 px at density 2.0 gives 12.5 + 0.5 = 13 dip.
		return (int) (pxValue / getDensity() + 0.5f);
	}

	/**
	 * @param config
	 *            new bitmap's bitmap.config
	 */
	public static Bitmap scaleBitmap(final Bitmap src, final int w, final int h, Bitmap.Config config) {

		// src comes back unchanged when it is null, already w by h, or when w or h is not positive
		// or config is null. Otherwise it is drawn stretched into a new bitmap and then recycled,
		// so the caller must use only the returned bitmap.
		Bitmap result = src;

		if (src != null && (src.getWidth() != w || src.getHeight() != h)) {
			if (src != null && w > 0 && h > 0 && config != null) {
				result = Bitmap.createBitmap(w, h, config);
				result.setDensity(src.getDensity());
				Canvas canvas = new Canvas(result);
				Paint paint = new Paint();
				paint.setDither(true);
				paint.setAntiAlias(true);
				Rect bounds = new Rect(0, 0, src.getWidth(), src.getHeight());
				Rect destBounds = new Rect(0, 0, w, h);
				canvas.drawBitmap(src, bounds, destBounds, paint);
				src.recycle();
			}
		}
		return result;
	}

	/**
	 * Passing true lets the view draw and cache its drawing, and a ViewGroup also draws its
	 * children from their caches; only v itself is changed, not its descendants.
	 */
	public static void setDrawingParameters(final View v,boolean enable) {
		if (v != null) {
			v.setWillNotDraw(!enable);
			v.setDrawingCacheEnabled(enable);
			v.setWillNotCacheDrawing(!enable);

			if (v instanceof ViewGroup) {
				ViewGroup vg = (ViewGroup) v;
				vg.setAlwaysDrawnWithCacheEnabled(enable);
			}
		}
	}

	/**
	 * sp * scaledDensity + 0.5f, so the user's font scale applies
	 */
	public static int spToPx(float spValue) {
		// scaledDensity is read on each call rather than cached like getDensity; 14 sp at
		// scaledDensity 3.0 gives 42.5, truncated to 42.
		return (int) (spValue * AppApplication.getInstance().getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
