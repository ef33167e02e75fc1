/*
 * Wraps ListView and AbsListView calls that may be missing on the running platform. A static block
 * looks each one up by reflection once, when the class loads, and caches the Method, or null when
 * it is absent; it also makes the private scroll-listener field readable. Each public method
 * invokes its cached Method on the given list when one was found. Otherwise the scrolling wrappers
 * fall back to an immediate, non-animated move, and the friction and velocity setters do nothing.
 */
package master.app.libcleaner.compat;

import android.widget.AbsListView;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ListViewCompat {
	private static Method sSetFrictionMethod;
	private static Method sSetVelocityScale;
	private static Method sSmoothScrollToPositionFromTop;
	private static Method sSmoothScrollToPositionFromTop2;
	private static Method sSmoothScrollBy;

	// Private field of AbsListView, read via reflection
	private static Field sMOnScrollListenerField;

	static {
		// getMethod finds public methods, inherited ones included, so a lookup fails only when no
		// public method has this exact parameter list; the same array serves both float lookups.
		Class[] floatArgs = new Class[] { Float.TYPE };
		try {
			sSetFrictionMethod = ListView.class
					.getMethod("setFriction", floatArgs);
		} catch (NoSuchMethodException e) {
			sSetFrictionMethod = null;
		}
		try {
			sSetVelocityScale = ListView.class.getMethod("setVelocityScale",
					floatArgs);
		} catch (NoSuchMethodException e) {
			sSetVelocityScale = null;
		}

		// The three-int signature (position, offset, duration) goes to
		// sSmoothScrollToPositionFromTop, and the two-int overload below goes to the field ending
		// in 2.
		Class[] intArgs = new Class[] { Integer.TYPE, Integer.TYPE,
				Integer.TYPE };
		try {
			sSmoothScrollToPositionFromTop = ListView.class.getMethod(
					"smoothScrollToPositionFromTop", intArgs);
		} catch (NoSuchMethodException e) {
			sSmoothScrollToPositionFromTop = null;
		}
		intArgs = new Class[] { Integer.TYPE, Integer.TYPE };
		try {
			sSmoothScrollToPositionFromTop2 = ListView.class.getMethod(
					"smoothScrollToPositionFromTop", intArgs);
		} catch (NoSuchMethodException e) {
			sSmoothScrollToPositionFromTop2 = null;
		}

		intArgs = new Class[] { int.class, int.class };
		try {
			sSmoothScrollBy = AbsListView.class.getMethod("smoothScrollBy",
					intArgs);
		} catch (NoSuchMethodException e) {
			sSmoothScrollBy = null;
		}

		// getDeclaredField sees only fields declared directly on AbsListView, and setAccessible is
		// needed before a private field can be read; any failure leaves the field null, so
		// getOnScrollListener returns null.
		try {
			sMOnScrollListenerField = AbsListView.class
					.getDeclaredField("mOnScrollListener");
			sMOnScrollListenerField.setAccessible(true);
		} catch (Exception e) {
			e.printStackTrace();
			sMOnScrollListenerField = null;
		}
	}

	public static AbsListView.OnScrollListener getOnScrollListener(AbsListView obj) {
		if (sMOnScrollListenerField != null) {
			try {
				return (AbsListView.OnScrollListener) sMOnScrollListenerField.get(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Does nothing when the method was not found, or when invoking it throws an access or target
	 * exception; setVelocityScale behaves the same way.
	 */
	public static void setFriction(ListView obj, float friction) {
		if (sSetFrictionMethod != null) {
			try {
				sSetFrictionMethod.invoke(obj, friction);
			} catch (IllegalAccessException ex) {
				return;
			} catch (InvocationTargetException ex) {

			}
		}
	}

	public static void setVelocityScale(ListView obj, float scale) {
		if (sSetVelocityScale != null) {
			try {
				sSetVelocityScale.invoke(obj, scale);
			} catch (IllegalAccessException ex) {
				return;
			} catch (InvocationTargetException ex) {

			}
		}
	}

	/**
	 * The fallback moves the list at once by distance pixels vertically and ignores duration.
	 */
	public static void smoothScrollBy(AbsListView obj, int distance, int duration) {
		if (sSmoothScrollBy != null) {
			try {
				// Returning here skips the fallback, while an access or target exception falls
				// through to the instant scrollBy.
				sSmoothScrollBy.invoke(obj, distance, duration);
				return;
			} catch (IllegalAccessException ex) {
			} catch (InvocationTargetException ex) {
			}
		}
		obj.scrollBy(0, distance);
	}

	public static void smoothScrollToPositionFromTop(ListView obj, int position,
			int offset) {
		// This overload uses the two-argument lookup; if that is missing or fails,
		// setSelectionFromTop jumps to the position at once.
		if (sSmoothScrollToPositionFromTop2 != null) {
			try {
				sSmoothScrollToPositionFromTop2.invoke(obj, position, offset);
				return;
			} catch (IllegalAccessException ex) {
			} catch (InvocationTargetException ex) {
			}
		}
		obj.setSelectionFromTop(position, offset);
	}

	public static void smoothScrollToPositionFromTop(ListView obj, int position,
			int offset, int duration) {
		if (sSmoothScrollToPositionFromTop != null) {
			try {
				sSmoothScrollToPositionFromTop.invoke(obj, position, offset,
						duration);
				return;
			} catch (IllegalAccessException ex) {
			} catch (InvocationTargetException ex) {
			}
		}
		// The fallback drops duration and jumps straight to the position with the given top
		// offset.
		obj.setSelectionFromTop(position, offset);
	}
}
