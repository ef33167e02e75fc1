/*
 * Reaches hidden activity-manager calls by reflection. The static initializer resolves
 * ActivityManagerNative.asInterface and the IActivityManager methods forceStopPackage and
 * clearApplicationUserData once, and caches each Method or null. For both IActivityManager methods
 * it tries the signature without a user id first, then one with a trailing int, and records in a
 * flag which one matched. A caller turns a binder into an interface object with asInterface, then
 * passes that object as the receiver to forceStopPackage or clearApplicationUserData, which build
 * their arguments from the flags. Both return false when their Method was not resolved or the
 * reflective call threw.
 */
package master.app.libcleaner.compat;

import android.app.ActivityManager;
import android.content.pm.IPackageDataObserver;
import android.os.Build;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import master.app.libcleaner.config.AppConfig;

public class ActivityManagerCompat {
    private static final String TAG = "ActivityManagerCompat";
    private static final boolean DEBUG = AppConfig.DEBUG;

    private static final String CLASSNAME_ACTIVITYMANAGERNATIVE = "android.app.ActivityManagerNative";
    private static final String CLASSNAME_IACTIVITYMANAGER = "android.app.IActivityManager";
    private static Class<?> sActivityManagerNativeClass;
    private static Method sAsInterfaceMethod;
    private static Class<?> sIActivityManagerClass;
    private static Method sForceStopPackage;
    private static boolean sIsUserIdRequiredInForceStopPackage;
    private static Method sClearApplicationUserData;
    private static boolean sIsUserIdRequiredInClearApplicationUserData;

    static {
        // Get class and get methods for ActivityManagerNative
        try {
            // Passing false loads the class without running its static initializer. Any failure in
            // this block leaves all three fields null.
            sActivityManagerNativeClass = Class.forName(CLASSNAME_ACTIVITYMANAGERNATIVE, false, Thread.currentThread()
                    .getContextClassLoader());
            sAsInterfaceMethod = sActivityManagerNativeClass.getMethod("asInterface", new Class[] {
                IBinder.class
            });
            // Get class of IActivityManager
            sIActivityManagerClass = Class.forName(CLASSNAME_IACTIVITYMANAGER, false, Thread.currentThread()
                    .getContextClassLoader());
        } catch (Exception e) {
            sActivityManagerNativeClass = null;
            sAsInterfaceMethod = null;
            sIActivityManagerClass = null;
        }

        // Get forceStopPackage for IActivitymanager
        try {
            // If the interface class failed to load, this lookup and the fallback both throw and
            // are caught, so the Method stays null and the wrapper returns false.
            sForceStopPackage = sIActivityManagerClass.getMethod("forceStopPackage", new Class[] {
                String.class
            });
        } catch (Exception e) {
            try {
                sForceStopPackage = sIActivityManagerClass.getMethod("forceStopPackage", new Class[] {
                        String.class, int.class
                    });
                // Set only when the two-argument form is found, so forceStopPackage appends the
                // current user id.
                sIsUserIdRequiredInForceStopPackage = true;
            } catch (Exception e1) {
                e1.printStackTrace();
                sForceStopPackage = null;
            }
        }

        // Get clearApplicationUserData for IActivitymanager
        try {
            sClearApplicationUserData = sIActivityManagerClass.getMethod("clearApplicationUserData", new Class[] {
                    String.class, IPackageDataObserver.class
                });
        } catch (Exception e) {
            try {
                sClearApplicationUserData = sIActivityManagerClass.getMethod("clearApplicationUserData", new Class[] {
                        String.class, IPackageDataObserver.class, int.class
                    });
                // Set only when the three-argument form is found, so clearApplicationUserData
                // appends the user id after the observer.
                sIsUserIdRequiredInClearApplicationUserData = true;
            } catch (Exception e1) {
                e1.printStackTrace();
                sClearApplicationUserData = null;
            }
        }
    }

    public static Object asInterface(IBinder b) {
        Object result = null;
        if (sAsInterfaceMethod != null) {
            try {
                // The method is static, so the receiver is null. Reflective failures are swallowed
                // and null is returned, just as when the method was never resolved.
                result = sAsInterfaceMethod.invoke(null, b);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
        return result;
    }

    public static boolean clearApplicationUserData(Object am, String packageName, IPackageDataObserver observer) {
        boolean suc = true;
        if (sClearApplicationUserData != null) {
            try {
                // The array must match the signature chosen in the static initializer:
                // (packageName, observer) or (packageName, observer, userId).
                Object[] args = sIsUserIdRequiredInClearApplicationUserData ? new Object[] {
                        packageName, observer, UserIdCompat.myUserId()
                    } : new Object[] {
                        packageName, observer
                    };
                sClearApplicationUserData.invoke(am, args);
            } catch (IllegalAccessException e) {
                if (DEBUG)
                    e.printStackTrace();
                suc = false;
            } catch (InvocationTargetException e) {
                if (DEBUG)
                    e.printStackTrace();
                suc = false;
            }
            // True means only that the reflective call did not throw.
            return suc;
        } else {
            return false;
        }
    }

    public static boolean forceStopPackage(Object am, String packageName) {
        boolean suc = true;
        if (sForceStopPackage != null) {
            try {
                Object[] args = sIsUserIdRequiredInForceStopPackage ? new Object[] {
                        packageName, UserIdCompat.myUserId()
                    } : new Object[] {
                    packageName
                };
                sForceStopPackage.invoke(am, args);
            } catch (IllegalAccessException e) {
                if (DEBUG)
                    e.printStackTrace();
                suc = false;
            } catch (InvocationTargetException e) {
                // The target's own exception is printed whether or not DEBUG is set. The
                // surrounding try absorbs the case where the cause is null.
                try {
                    e.getCause().printStackTrace();
                } catch (Exception e1) {
                }
                suc = false;
            }
            return suc;
        } else {
            return false;
        }
    }

    public static void killBackgroundProcesses(ActivityManager am, String pkgName) {
        // killBackgroundProcesses is called only from Froyo on, while restartPackage is called on
        // every version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            am.killBackgroundProcesses(pkgName);
        }
        am.restartPackage(pkgName);
    }
}
