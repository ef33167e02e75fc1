/*
 * Settings screen with two switch rows, one for the temperature unit and one for the cool-down
 * reminder, each stored in SettingsManager. onCreate calls initViews first, because the rows are
 * created inside the settingItems container it finds. Each switch change writes the new value to
 * SettingsManager and then re-reads it to redraw its row. onResume does the same for both rows, so
 * they match the stored values each time the screen comes to the front. The back button and every
 * call to finish close the screen with a slide transition.
 */
package app.master.boostmaster.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.master.boostmaster.data.SettingsManager;
import app.master.boostmaster.util.AppHelper;
import app.master.boostmaster.view.ToggleSettingItem;

import msddb.tb14ze.oror.bedd.aedf.R;

public class TempUnitActivity extends Activity implements View.OnClickListener {
    public static final String TAG = TempUnitActivity.class.getSimpleName();
    FrameLayout adContainer;
    LinearLayout settingItems;
    ToggleSettingItem celsiusItem;
    ToggleSettingItem coolDownItem;
    String celsiusText;
    String fahrenheitText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.init(this);
        setContentView(R.layout.setting_settings);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_main_top_shape_start_color));
        }
        initViews();
        // settingItems must already be set by initViews, since it is the parent the row is added
        // to. Tapping anywhere on the row only flips the switch, and the switch listener then
        // stores the value.
        celsiusItem = ToggleSettingItem.create(settingItems, true,
                R.string.celsius_fahrenheit_title,
                new ToggleSettingItem.OnSwitchChangeListener() {
                    @Override
                    public void onSwitchChanged(boolean notify, boolean checked) {
                        // The value is stored first so that updateUnitSwitch, which reads
                        // SettingsManager rather than the checked argument, shows the new unit.
                        SettingsManager.getInstance().setCelsius(checked);
                        updateUnitSwitch();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The row tap changes only the switch state and does not save anything
                        // itself.
                        celsiusItem.setChecked(!celsiusItem.isChecked());
                    }
                });
        coolDownItem = ToggleSettingItem.create(settingItems, true,
                R.string.cpu_cool_down_remind_txt,
                new ToggleSettingItem.OnSwitchChangeListener() {
                    @Override
                    public void onSwitchChanged(boolean notify, boolean checked) {
                        SettingsManager.getInstance().setCoolDownRemind(checked);
                        updateCoolDownSwitch();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        coolDownItem.setChecked(!coolDownItem.isChecked());
                    }
                });
    }

    private void initViews() {
        adContainer = (FrameLayout) findViewById(com.appnext.core.R.id.ad_container);
        settingItems = (LinearLayout) findViewById(R.id.setting_items);
        celsiusText = getResources().getString(R.string.celsius);
        fahrenheitText = getResources().getString(R.string.fahrenheit);
        ImageView backButton = (ImageView) findViewById(R.id.temp_unit_back_button);
        backButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both rows are refreshed from SettingsManager on every resume, not only on create, so
        // values stored while the screen was hidden are shown.
        updateUnitSwitch();
        updateCoolDownSwitch();
    }

    private void updateUnitSwitch() {
        if (SettingsManager.getInstance().isCelsius()) {
            // The title names the stored unit rather than a fixed label: checked shows the Celsius
            // string and unchecked shows the Fahrenheit string.
            celsiusItem.setTitle(R.string.celsius);
            celsiusItem.setChecked(true);
        } else {
            celsiusItem.setTitle(R.string.fahrenheit);
            celsiusItem.setChecked(false);
        }
    }

    private void updateCoolDownSwitch() {
        if (SettingsManager.getInstance().isCoolDownRemind()) {
            coolDownItem.setChecked(true);
        } else {
            coolDownItem.setChecked(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the back button registers this activity as its click listener, so any other id
            // is ignored.
            case R.id.temp_unit_back_button:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The transition is set here rather than in the click handler, so every call to finish
        // plays the same left-enter, right-exit slide.
        overridePendingTransition(R.anim.activity_left_enter,R.anim.activity_right_exit);
    }
}
