/*
 * Reads and writes integer settings through Settings.Global when the platform has it, reached by
 * reflection, and otherwise falls back to Settings.Secure. The static block resolves the Global
 * class, its CONTENT_URI and its getInt and putInt methods once. Each accessor tries the reflected
 * Global call first, and drops to Secure only when that call is unavailable or fails and the
 * caller passed FS_TYPE_SECURE as the type.
 */
package master.app.libcleaner.compat;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import master.app.libcleaner.config.AppConfig;

public class SettingsCompat {

    private static final String TAG = "SettingsCompat";
    private static final boolean DEBUG = AppConfig.DEBUG;
    public static final String ADB_ENABLED = "adb_enabled";
    /**
     * Type code that allows the Secure fallback in getGlobalInt and putGlobalInt; any other value
     * means there is no fallback.
     */
    public static final int FS_TYPE_SECURE = 1;
    private static final String CLASSNAME_GLOBAL = "android.provider.Settings$Global";

    private static Method sIsLocationProviderEnabledMethod;
    private static Method sGlobalGetInt;
    private static Method sGlobalPutInt;
    private static Uri sGlobalContentUri;

    static {
        try {
            sIsLocationProviderEnabledMethod = Settings.Secure.class.getMethod(
                    "isLocationProviderEnabled", ContentResolver.class, String.class);
        } catch (NoSuchMethodException e) {
            if (DEBUG) e.printStackTrace();
            sIsLocationProviderEnabledMethod = null;
        }

        {
            Class<?> global_class = null;
            try {
                // Loads the class without initializing it, using the thread's context class
                // loader; if the class is missing, global_class stays null and the Global handles
                // stay unset.
                global_class = Class.forName(CLASSNAME_GLOBAL, false, Thread.currentThread().getContextClassLoader());
            } catch (ClassNotFoundException ignored) {
            }
            if (global_class != null) {
                try {
                    sGlobalContentUri = (Uri) global_class.getField("CONTENT_URI").get(null);
                } catch (SecurityException e) {
                } catch (NoSuchFieldException e) {
                } catch (IllegalArgumentException e) {
                } catch (IllegalAccessException e) {
                }
                try {
                    // getInt and putInt take the same (resolver, name, int) arguments, so one
                    // array serves both lookups; if either method is missing, both handles are
                    // cleared together.
                    Class[] argTypes = new Class[] { ContentResolver.class, String.class, int.class };
                    sGlobalGetInt = global_class.getMethod("getInt", argTypes);
                    sGlobalPutInt = global_class.getMethod("putInt", argTypes);
                } catch (Exception e) {
                    sGlobalGetInt = null;
                    sGlobalPutInt = null;
                }
            }
        }

        // Settings.Global is unavailable on older platforms; fall back to Settings.Secure.
        if (sGlobalContentUri == null) {
            sGlobalContentUri = Settings.Secure.CONTENT_URI;
        }
    }

    public static Uri getGlobalContentUri() {
        return sGlobalContentUri;
    }

    public static int getGlobalInt(ContentResolver resolver, String name, int def, int type) {
        int value = def;
        if (sGlobalGetInt != null) {
            try {
                // The reflected result comes back boxed and is unboxed by the cast; returning here
                // skips the Secure fallback entirely.
                value = (Integer) sGlobalGetInt.invoke(null, resolver, name, def);
                return value;
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
        // Reached when Global is unavailable or its call failed; for example, type 1 reads
        // Settings.Secure, while type 0 simply returns def.
        if (FS_TYPE_SECURE == type) {
            value = Settings.Secure.getInt(resolver, name, def);
        }
        return value;
    }

    public static boolean isLocationProviderEnabled(ContentResolver resolver, String provider) {
        if (sIsLocationProviderEnabledMethod != null) {
            try {
                return (Boolean) sIsLocationProviderEnabledMethod.invoke(null, resolver, provider);
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
        // Gives false both when the method is absent and when the call fails, so callers cannot
        // tell these cases apart from a disabled provider.
        return false;
    }

    public static boolean putGlobalInt(ContentResolver resolver, String name, int value, int type) {
        if (sGlobalPutInt != null) {
            try {
                return (Boolean) sGlobalPutInt.invoke(null, resolver, name, value);
            } catch (IllegalAccessException ignored) {
            } catch (InvocationTargetException ignored) {
            }
        }
        if (FS_TYPE_SECURE == type) {
            return Settings.Secure.putInt(resolver, name, value);
        }
        // With no Global method and a type other than Secure, nothing is written and false is
        // returned.
        return false;
    }

}
