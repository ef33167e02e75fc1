/*
 * Looks up the hidden IPowerManager interface and its Stub by reflection once, when the class
 * loads, then lets callers turn a binder into a power manager object and call reboot or
 * setBacklightBrightness on it. Callers first get the object from asInterface and pass it to the
 * other two methods. If any lookup fails, every reflected handle is set to null, so asInterface
 * returns null, reboot does nothing and setBacklightBrightness returns false.
 */
package master.app.libcleaner.compat;

import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import master.app.libcleaner.config.AppConfig;

public class PowerManagerCompat {

    private static final String CLASSNAME_IPOWERMANAGER = "android.os.IPowerManager";
    private static final String CLASSNAME_IPOWERMANAGER_STUB = "android.os.IPowerManager$Stub";

    private static final String TAG = "PowerManagerCompat";
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static Class<?> sIPowerManagerClass;
    private static Method sAsInterfaceMethod;
    private static Method sRebootMethod;
    private static Method sSetBacklightBrightnessMethod;

    static {
        // All four lookups share one try block, so a single missing class or method turns off the
        // whole helper instead of leaving only some handles usable.
        try {
            Class<?> stub_class = Class.forName(CLASSNAME_IPOWERMANAGER_STUB);
            sIPowerManagerClass = Class.forName(CLASSNAME_IPOWERMANAGER);
            sAsInterfaceMethod = stub_class.getMethod("asInterface", IBinder.class);
            sSetBacklightBrightnessMethod = sIPowerManagerClass.getMethod("setBacklightBrightness", int.class);
            sRebootMethod = sIPowerManagerClass.getMethod("reboot", String.class);
        } catch (Exception e) {
            if (DEBUG) e.printStackTrace();
            sAsInterfaceMethod = null;
            sIPowerManagerClass = null;
            sSetBacklightBrightnessMethod = null;
            sRebootMethod = null;
        }
    }

    /**
     * Holds the result of the first asInterface call that returns a non-null object; later calls
     * return it whatever binder they pass.
     */
    private static Object sPowerManager;

    public static Object asInterface(IBinder binder) {
        Object powerManager = null;
        if (sPowerManager != null) {
            powerManager = sPowerManager;
        } else if (sAsInterfaceMethod != null) {
            try {
                sPowerManager = powerManager = sAsInterfaceMethod.invoke(null, binder);
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
        return powerManager;
    }

    public static void reboot(Object powerManager, String reason) {
        if (powerManager != null && sRebootMethod != null) {
            try {
                sRebootMethod.invoke(powerManager, reason);
            } catch (Exception e) {
                if (DEBUG) e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when the reflected call completes; a null object, a missing method or a
     * thrown exception gives false.
     */
    public static boolean setBacklightBrightness(Object powerManager, int brightness) {
        if (powerManager != null && sSetBacklightBrightnessMethod != null) {
            try {
                sSetBacklightBrightnessMethod.invoke(powerManager, brightness);
                return true;
            } catch (Exception e) {
                if (DEBUG) e.printStackTrace();
            }
        }
        return false;
    }

}
