/*
 * Shows a toast and cancels the one shown before it, so only the latest message stays on screen.
 * Both overloads build the same Runnable: it runs at once when already on the UI thread and is
 * handed to ThreadPool.runOnUi otherwise, so the shared sLastToast is only read and written on the
 * UI thread.
 */
package master.app.libcleaner.utils;

import android.content.Context;
import android.widget.Toast;

import java.lang.ref.WeakReference;

import master.app.libcleaner.thread.ThreadPool;

public class ToastUtils {
    private static final String TAG = "ToastUtils";

    /**
     * Held weakly so a finished toast can be collected; a cleared reference is treated the same as
     * having no previous toast.
     */
    static WeakReference<Toast> sLastToast = null;

    public static void show(final Context context,
                            final int resId, final int duration) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Toast toast = sLastToast == null ? null : sLastToast.get();
                if (toast != null) {
                    toast.cancel();
                    Logger.i(TAG, "cancelling old toast: " + toast);
                    sLastToast = null;
                }
                // Built from the application context rather than the caller's, and stored before
                // show so the next call can cancel it.
                toast = Toast.makeText(context.getApplicationContext(), resId, duration);
                sLastToast = new WeakReference<>(toast);
                toast.show();
            }
        };
        if (ThreadUtils.isUiThread()) {
            run.run();
        } else {
            ThreadPool.runOnUi(run);
        }
    }

    public static void show(final Context context,
                            final String msg, final int duration) {
        Runnable run = new Runnable() {
            @Override
            public void run() {
                Toast toast = sLastToast == null ? null : sLastToast.get();
                if (toast != null) {
                    toast.cancel();
                    Logger.i(TAG, "cancelling old toast: " + toast);
                    sLastToast = null;
                }
                toast = Toast.makeText(context.getApplicationContext(), msg, duration);
                sLastToast = new WeakReference<Toast>(toast);
                toast.show();
            }
        };
        if (ThreadUtils.isUiThread()) {
            run.run();
        } else {
            ThreadPool.runOnUi(run);
        }
    }
}
