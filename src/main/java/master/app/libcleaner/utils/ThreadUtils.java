/*
 * Tells whether the calling thread is the main (UI) thread.
 */
package master.app.libcleaner.utils;

import android.os.Looper;

public class ThreadUtils {

    public static boolean isUiThread() {
        // A thread without a looper gets null, so it counts as not the UI thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
