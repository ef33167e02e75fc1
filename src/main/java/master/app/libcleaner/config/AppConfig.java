/*
 * Holds global debug and CPU-core settings and, at app start, initializes core components before
 * services.
 */
package master.app.libcleaner.config;

import android.content.Context;

import master.app.libcleaner.core.startup.AppStartupInitializer;

/**
 * 配置与生命周期回调
 */
public class AppConfig {

    /**
     * Other classes check this flag to decide whether to write debug logs.
     */
    public static boolean DEBUG = false;

    public static int CPU_CORES = 2;

    public static void onAppStart(Context context) {
        AppStartupInitializer.initCore(context);
        AppStartupInitializer.initServices(context);
    }

}
