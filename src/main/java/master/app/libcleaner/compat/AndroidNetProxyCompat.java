/*
 * Returns the proxy host and port for a network type, with the source chosen by SDK level. Before
 * Jelly Bean it uses the context-based Proxy getters and from Jelly Bean MR1 on the default
 * getters. On Jelly Bean itself it calls a reflected Proxy.getProxy(Context, String) and unpacks
 * the java.net.Proxy it returns. The netType argument matters only on that reflected path. There,
 * and when the reflected method is missing, "no proxy" is reported as null for the host and -1 for
 * the port.
 */
package master.app.libcleaner.compat;

import android.content.Context;
import android.net.Proxy;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;

public class AndroidNetProxyCompat {
    private static Method sGetProxyMethod;
    static {
        try {
            // Resolved once. It is null where this two-argument form does not exist, which makes
            // the Jelly Bean branch return the no-proxy value.
            sGetProxyMethod = Proxy.class.getMethod("getProxy", new Class[] {
                    Context.class, String.class
                });
        } catch (NoSuchMethodException e) {
            sGetProxyMethod = null;
        }
    }

    public static String getHost(Context context, String netType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return Proxy.getHost(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Proxy.getDefaultHost();
        } else if (sGetProxyMethod != null) {
            Object result = null;
            try {
                result = sGetProxyMethod.invoke(null, context, netType);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            // NO_PROXY is a shared constant, so an identity check is enough. A failed invocation
            // also leaves result null and lands here.
            if (result == null || result == java.net.Proxy.NO_PROXY) {
                return null;
            } else {
                return ((InetSocketAddress) ((java.net.Proxy) result).address()).getHostName();
            }
        } else {
            return null;
        }
    }

    public static int getPort(Context context, String netType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            return Proxy.getPort(context);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Proxy.getDefaultPort();
        } else if (sGetProxyMethod != null) {
            Object result = null;
            try {
                result = sGetProxyMethod.invoke(null, context, netType);
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
            if (result == null || result == java.net.Proxy.NO_PROXY) {
                return -1;
            } else {
                return ((InetSocketAddress) ((java.net.Proxy) result).address()).getPort();
            }
        } else {
            return -1;
        }
    }
}
