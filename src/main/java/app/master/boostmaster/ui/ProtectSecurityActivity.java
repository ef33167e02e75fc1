/*
 * Asks PopupHelper for a package name once in onCreate and builds every label from it, so the name
 * view, the description and the open button all use the same chosen string. The open button tries
 * to launch that package and falls back to a Play Store page for it.
 */
package app.master.boostmaster.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.master.boostmaster.util.AppHelper;
import app.master.boostmaster.util.PopupHelper;

import master.app.libcleaner.utils.PackageUtils;

import master.boost.app.res.main.R;

/**
 * Names the VPN app that the dashboard's protect button names, and opens it, or its store page when
 * it is not installed.
 */
public class ProtectSecurityActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Set once in onCreate; onClick uses it for both the launch and the store page.
     */
    private String vpnPackage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setupActivity(this);
        setContentView(R.layout.activity_protect_security);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar color can only be set from API 21 on.
            getWindow().setStatusBarColor(getResources().getColor(R.color.main_page_bg_normal_start_color));
        }

        vpnPackage = PopupHelper.getInstance(this).getVpnPackage(this);

        // The same label rule as the dashboard's protect button.
        String vpnName = getString(vpnPackage.contains("aurora") ? R.string.aurora_vpn : R.string.turbo_vpn);

        ((TextView) findViewById(R.id.protect_vpn_name)).setText(vpnName);
        ((TextView) findViewById(R.id.protect_desc)).setText(getString(R.string.protect_desc, vpnName));

        Button openButton = (Button) findViewById(R.id.protect_open_button);
        // The open button's text formats the same name into protect_open.
        openButton.setText(getString(R.string.protect_open, vpnName));
        openButton.setOnClickListener(this);
        findViewById(R.id.protect_back_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.protect_open_button:
                // A false result from startupApp sends the user to the Play Store details page,
                // with the package name as its id.
                if (!PackageUtils.startupApp(this, vpnPackage)) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + vpnPackage)));
                }
                break;
            case R.id.protect_back_button:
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
