/*
 * Shows a result layout and, as soon as it is set, asks the FullscreenAdHelper singleton for this
 * activity to show its ad. The back button and every other finish slide the screen out with the
 * left-enter, right-exit animation.
 */
package app.master.boostmaster.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import app.master.boostmaster.util.AppHelper;
import app.master.boostmaster.util.FullscreenAdHelper;

import master.boost.app.res.main.R;

/**
 * Result screen that the cooler opens on back within five minutes of a cool-down (extra
 * "fullscreen_adkey" names the ad slot); it shows the full-screen ad through FullscreenAdHelper.
 */
public class OptimizeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setupActivity(this);
        setContentView(R.layout.activity_optimize);

        findViewById(R.id.optimize_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Called once per creation, after setContentView, so the layout is in place when the ad
        // shows.
        FullscreenAdHelper.getInstance(this).show();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
