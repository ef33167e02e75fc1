/*
 * A menu screen whose three views go back, to the temperature unit screen, or to the white list
 * screen. Opening a screen slides it in from the right, and leaving this one slides back the other
 * way through the overridden finish.
 */
package app.master.boostmaster.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.master.boostmaster.util.AppHelper;

import msddb.tb14ze.oror.bedd.aedf.R;

/**
 * Settings menu, opened from the dashboard and the CPU cooler. Its entries open the temperature
 * unit screen and the ignore list.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls init directly, which is all setupActivity does, before inflating the layout.
        AppHelper.init(this);
        setContentView(R.layout.activity_menu);
        // setStatusBarColor exists only from API 21, so older devices keep the theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_main_top_shape_start_color));
        }
        findViewById(R.id.menu_back_button).setOnClickListener(this);
        findViewById(R.id.menu_temp_unit).setOnClickListener(this);
        findViewById(R.id.menu_white_list).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_back_button:
                finish();
                break;
            case R.id.menu_temp_unit:
                startActivity(new Intent(this, TempUnitActivity.class));
                // Right-enter and left-exit, the mirror of the animation that finish plays.
                overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
                break;
            case R.id.menu_white_list:
                startActivity(new Intent(this, WhiteListActivity.class));
                overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
                break;
            // Clicks from any other view are ignored.
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
