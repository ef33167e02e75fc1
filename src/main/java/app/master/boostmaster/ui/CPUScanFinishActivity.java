/*
 * A result screen with two exits: the cool-down button replaces it with a new CpuCoolActivity, and
 * the back button just closes it. Both end in the overridden finish, which plays the slide-back
 * animation.
 */
package app.master.boostmaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import app.master.boostmaster.util.AppHelper;

import master.boost.app.res.main.R;

/**
 * Result of a cool-down: a cooled message and, in CpuScanSlideLayout, the current temperature in
 * the chosen unit. Its cool-down button opens the cooler again.
 */
public class CPUScanFinishActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setupActivity(this);
        setContentView(R.layout.activity_cpu_scan_finish);

        ImageView backButton = (ImageView) findViewById(R.id.cpu_finish_back_button);
        backButton.setOnClickListener(this);
        findViewById(R.id.btn_cool_down).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cool_down:
                startActivity(new Intent(this, CpuCoolActivity.class));
                // Finishing after starting the cooler keeps this screen off the back stack, so
                // back from the cooler does not return here.
                finish();
                break;
            case R.id.cpu_finish_back_button:
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the exit animation replaces the default transition on every
        // path that finishes this screen.
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
