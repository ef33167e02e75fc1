// Stand-in for the ad library's helper (native ads in result screens and the rate prompt): no ad
// loads and no rate prompt is wanted.
package app.master.boostmaster.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class AdHelper {

    private static AdHelper sInstance;

    public static synchronized AdHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AdHelper();
        }
        return sInstance;
    }

    public void loadAd(FrameLayout container, int type, int adKey) {
    }

    public boolean shouldShowRate() {
        return false;
    }

    public void showRate(View rateLayout, ImageView hand) {
    }

    public boolean isRateDone() {
        return false;
    }
}
