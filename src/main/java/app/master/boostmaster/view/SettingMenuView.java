/*
 * A LinearLayout subclass that adds no behaviour; its only constructor is the one used when the
 * view is inflated from XML.
 */
package app.master.boostmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Holder of the cooler screen's settings menu, laid out over the title bar.
 */
public class SettingMenuView extends LinearLayout {

    public SettingMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
