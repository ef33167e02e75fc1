// Stand-in for the ad popups (splash ad, dashboard popup, promoted VPN app): no ad shows; the
// promoted VPN app is a fixed package name.
package app.master.boostmaster.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class PopupHelper {

    public static final String VPN_PACKAGE = "example.vpn.turbo";

    private static PopupHelper sInstance;

    public static synchronized PopupHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PopupHelper();
        }
        return sInstance;
    }

    public void showSplashAd(int type, RelativeLayout adLayout, FrameLayout adContainer, View splashView) {
    }

    public String getVpnPackage(Context context) {
        return VPN_PACKAGE;
    }

    public void showPopup(Activity activity, View anchor, int xOffset, int yOffset, int statusBarColor) {
    }

    public boolean isShowing() {
        return false;
    }

    public void dismiss() {
    }
}
