/*
 * Collapses the status bar by calling StatusBarManager's collapse method, found by reflection when
 * the class loads, on the manager object taken from the context and cached in a static field. If
 * the lookup fails, the method handle stays null and collapse does nothing.
 */
package master.app.libcleaner.compat;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;

import master.app.libcleaner.config.AppConfig;

public class StatusBarCompat {

    private static final String CLASSNAME_STATUSBARMANAGER = "android.app.StatusBarManager";

    private static final String TAG = "StatusBarCompat";
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static Class<?> sStatusBarManagerClass;
    private static Method sCollapseMethod;

    static {
        try {
            sStatusBarManagerClass = Class.forName(CLASSNAME_STATUSBARMANAGER);
            sCollapseMethod = sStatusBarManagerClass.getMethod("collapse");
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
            sStatusBarManagerClass = null;
            sCollapseMethod = null;
        }
    }

    /**
     * Set by the first non-null getSystemService result; while it stays null, each collapse call
     * asks the context again.
     */
    private static Object sStatusBarManager;

    public static void collapse(Context context) {
        if (sCollapseMethod != null) {
            try {
                Object sbm = getStatusBarManager(context);
                // If the manager is null, invoking an instance method on it throws, and the catch
                // below absorbs that.
                sCollapseMethod.invoke(sbm);
            } catch (Exception e) {
                if (DEBUG) {
                    Log.w(TAG, "Failed to collapse: " + e);
                }
            }
        }
    }

    private static Object getStatusBarManager(Context context) {
        if (sStatusBarManager == null) {
            try {
                sStatusBarManager = context.getSystemService("statusbar");
            } catch (Exception e) {
            }
        }
        return sStatusBarManager;
    }

}
