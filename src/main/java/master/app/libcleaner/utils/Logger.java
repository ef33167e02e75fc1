/*
 * Thin wrappers over android.util.Log that write every message under the single tag "Logger" and
 * prefix it with the caller's tag in brackets, so d("Net", "ok") logs "[Net] ok".
 */
package master.app.libcleaner.utils;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
	
	public static final String TAG = "Logger";
	
	public static void d(String tag, String msg) {
		Log.d(TAG, getLogMsg(tag, msg));
	}
	
	public static void e(String tag, String msg) {
		Log.e(TAG, getLogMsg(tag, msg));
	}
	
	public static void e(String tag, String msg, Throwable throwable) {
		Log.e(TAG, getLogMsg(tag, msg + " Exception: " + getExceptionMsg(throwable)));
	}
	
	/**
	 * Renders the full stack trace, causes included, into a string that the Throwable overloads of
	 * e and w append after " Exception: ".
	 */
	private static String getExceptionMsg(Throwable throwable) {
		final StringWriter result = new StringWriter(1024);
        final PrintWriter printWriter = new PrintWriter(result);
        throwable.printStackTrace(printWriter);
        printWriter.close();
        return result.toString();
	}

	private static String getLogMsg(String tag, String msg) {
		return "[" + tag + "] " + msg;
	}
	
	public static void i(String tag, String msg) {
		Log.i(TAG, getLogMsg(tag, msg));
	}
	
	public static void v(String tag, String msg) {
		Log.v(TAG, getLogMsg(tag, msg));
	}
	
	public static void w(String tag, String msg) {
		Log.w(TAG, getLogMsg(tag, msg));
	}
	
	public static void w(String tag, String msg, Throwable throwable) {
		Log.w(TAG, getLogMsg(tag, msg + " Exception: " + getExceptionMsg(throwable)));
	}
}
