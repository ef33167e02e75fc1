// Stand-in for the ad network's remote settings (master.app.libad): every ad feature is off.
package master.app.libad.remote;

import android.content.Context;

public class Preferences {

    private static Preferences sInstance;

    public static synchronized Preferences getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Preferences();
        }
        return sInstance;
    }

    public boolean isForegroundServiceEnabled() {
        return false;
    }

    public boolean isSplashAdEnabled() {
        return false;
    }

    public int getPopupMode() {
        return 0;
    }

    public boolean isPopupDisabled() {
        return true;
    }
}
