// Stand-in for the ad library's full-screen (interstitial) ads: nothing shows.
package app.master.boostmaster.util;

import android.content.Context;

public class FullscreenAdHelper {

    private static FullscreenAdHelper sInstance;

    public static synchronized FullscreenAdHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FullscreenAdHelper();
        }
        return sInstance;
    }

    public void show() {
    }
}
