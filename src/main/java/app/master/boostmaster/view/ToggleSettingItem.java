/*
 * Builds one settings row from a layout and keeps its title and switch so callers can read or
 * change them later. create inflates the row unattached, looks up both views, sets the first
 * state, wires the listeners and only then adds the row to parent. setChecked, isChecked and
 * setTitle pass straight to the kept views.
 */
package app.master.boostmaster.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import msddb.tb14ze.oror.bedd.aedf.R;

/**
 * One settings row: a title and a switch. Every change of the switch, by touch or by setChecked,
 * is passed to the row's OnSwitchChangeListener; a tap on the row itself goes to its click
 * listener.
 */
public class ToggleSettingItem {
    private TextView titleView;
    private Switch switchView;

    public interface OnSwitchChangeListener {
        /**
         * The only call in this class passes notify as true.
         */
        void onSwitchChanged(boolean notify, boolean checked);
    }

    /**
     * Inflates the row, adds it to parent and shows checked as its first state.
     */
    public static ToggleSettingItem create(LinearLayout parent, boolean checked, int titleRes,
                                           final OnSwitchChangeListener switchListener,
                                           View.OnClickListener clickListener) {
        ToggleSettingItem item = new ToggleSettingItem();
        // With attachToRoot false the row itself is returned, so the lookups below search inside
        // it; it is added to parent explicitly at the end.
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.toggle_setting_item, parent, false);
        item.titleView = (TextView) row.findViewById(R.id.toggle_setting_title);
        item.switchView = (Switch) row.findViewById(R.id.toggle_setting_switch);
        item.titleView.setText(titleRes);
        // Set before the change listener is attached, so the first state is not reported to
        // switchListener.
        item.switchView.setChecked(checked);
        item.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // switchListener must not be null: it runs on every later change, including
                // changes made through setChecked.
                switchListener.onSwitchChanged(true, isChecked);
            }
        });
        row.setOnClickListener(clickListener);
        parent.addView(row);
        return item;
    }

    /**
     * Reports to switchListener only when the state actually changes; setting the current state
     * again calls nothing.
     */
    public void setChecked(boolean checked) {
        switchView.setChecked(checked);
    }

    public boolean isChecked() {
        return switchView.isChecked();
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }
}
