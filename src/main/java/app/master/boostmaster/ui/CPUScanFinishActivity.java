package app.master.boostmaster.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.master.boostmaster.data.SettingsManager;
import app.master.boostmaster.util.AppHelper;
import app.master.boostmaster.util.TempInfo;

import master.app.libcleaner.utils.TempUtils;

import master.boost.app.res.main.R;

/**
 * Result of a cool-down: the drop from the stored pre-cool reading, and (in CpuScanSlideLayout)
 * the current temperature, both in the chosen unit. Its cool-down button opens the cooler again.
 */
public class CPUScanFinishActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setupActivity(this);
        setContentView(R.layout.activity_cpu_scan_finish);

        double drop = SettingsManager.getInstance().getTempBeforeCool() - TempInfo.getInstance().getTempAfterCooling();
        TextView result = (TextView) findViewById(R.id.cpu_finish_result);
        result.setText(getString(R.string.cpu_cool_finish_result,
                TempUtils.getStringWithoutUnit(this, drop), TempUtils.getUnitString(this)));

        ImageView backButton = (ImageView) findViewById(R.id.cpu_finish_back_button);
        backButton.setOnClickListener(this);
        findViewById(R.id.btn_cool_down).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cool_down:
                startActivity(new Intent(this, CpuCoolActivity.class));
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
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
