/*
 * A single lookup of the display width from the given context's resource metrics.
 */
package app.master.boostmaster.util;

import android.content.Context;

public class DimenHelper {

    /**
     * The display's width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
