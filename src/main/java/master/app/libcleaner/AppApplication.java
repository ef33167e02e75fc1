/*
 * Publishes the Application through a static accessor, then runs the app's start-up configuration;
 * getInstance returns null until onCreate has run.
 */
package master.app.libcleaner;

import android.app.Application;

import master.app.libcleaner.config.AppConfig;

/**
 * The running application; library classes use it as their Context.
 */
public class AppApplication extends Application {

    private static AppApplication sInstance;

    public static AppApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before AppConfig.onAppStart so that code started from there can already call
        // getInstance.
        sInstance = this;
        AppConfig.onAppStart(this);
    }
}
