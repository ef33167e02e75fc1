/*
 * Hosts the home screen, swapping a splash view and a dashboard inside one container. onCreate
 * skips the splash for the three shortcut actions and registers RefreshReceiver for the clean
 * broadcast. It also requests storage permissions on Android 6+, starts a pool task that reads
 * system memory and running apps, opens the shortcut's target screen and may start the foreground
 * service. The memory percent animates when that task ends if the dashboard already exists, or
 * otherwise when the dashboard is built after the data arrived. showingSplash decides whether Back
 * does anything.
 */
package app.master.boostmaster.ui;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.data.SettingsManager;
import app.master.boostmaster.util.AppHelper;
import app.master.boostmaster.util.PopupHelper;
import app.master.boostmaster.util.SystemMemoryHelper;
import app.master.boostmaster.view.RadarView;

import java.util.List;

import lib.permission.core.request.PermissionHelper;

import master.app.libad.remote.Preferences;
import master.app.libad.service.ForeGroundService;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.UiUtils;

import master.boost.app.res.main.R;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Written on a pool thread by loadMemoryAndApps and read on the UI thread. It is null until
     * the first load finishes.
     */
    private List<AppInfo> appUsages;  // 应用占用的内存情况

    /**
     * While true, onBackPressed ignores the key entirely.
     */
    private boolean showingSplash = true;    // 是否正在显示splash
    private boolean pendingAd;

    private TextView memoryPercentText;

    private RelativeLayout container;
    private RelativeLayout mainContent;
    private RadarView radarView;
    private ImageView middleCircle;
    private TextView phoneStateText;
    private LayoutInflater inflater;

    private View splashView;
    private TextView skipText;
    private TextView policyText;
    private Button startButton;
    private RelativeLayout splashAdLayout;
    private FrameLayout splashAdContainer;
    private boolean splashPending = false;

    private boolean splashSkipped;    // splash是否被跳过了

    private RefreshReceiver refreshReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setupActivity(this);
        setContentView(R.layout.activity_main);

        container = (RelativeLayout) findViewById(R.id.main_container);
        inflater = LayoutInflater.from(this);

        String action = getIntent().getAction();
        // A shortcut launch goes straight to the dashboard, and handleIntent below then opens the
        // target screen on top of it.
        if (action != null && (action.equals(getPackageName() + ".BOOST_CLEAN") ||
                action.equals(getPackageName() + ".BOOST_CPUCOOL") ||
                action.equals(getPackageName() + ".BOOST_MEMBOOST"))) { // handle快捷方式点击
            showMainContent();
        } else {
            showSplash();
        }

        // Registered here and unregistered in onDestroy. The dashboard therefore refreshes for as
        // long as this activity exists, even while another screen is in front.
        refreshReceiver = new RefreshReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("master.app.boostmaster.clean");

        registerReceiver(refreshReceiver, intentFilter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Requests storage read and write on Android 6+ under request code 100. The results
            // return through onRequestPermissionsResult.
            PermissionHelper.with(this)
                    .requestCode(100)
                    .permissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .request();
        }

        loadMemoryAndApps();

        handleIntent(getIntent());

        if (Preferences.getInstance(getApplicationContext()).isForegroundServiceEnabled()) {

            Intent intent = new Intent(this, ForeGroundService.class);
            startService(intent);
        }
    }

    /**
     * Runs when an existing instance receives a new intent. The action is handled as in onCreate,
     * but the container content is not switched.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        handleIntent(intent);
        super.onNewIntent(intent);
    }

    /**
     * Each action is the package name plus a fixed suffix, so the shortcuts work under any package
     * name. A null or unknown action opens nothing.
     */
    private void handleIntent(Intent intent) {

        String action = intent.getAction();

        if (action != null && action.equals(getPackageName() + ".BOOST_CLEAN")) {
            startActivity(new Intent(this, CleanActivity.class));
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_MEMBOOST")) {
            startActivity(new Intent(this, MemBoostActivity.class));
        }

        if (action != null && action.equals(getPackageName() + ".BOOST_CPUCOOL")) {
            startActivity(new Intent(this, CpuCoolActivity.class));
        }
    }


    private void loadMemoryAndApps() {

        ThreadPool.runOnPool(
                new Runnable() {
                    @Override
                    public void run() {

                        // Both fields are replaced on the pool thread before the UI callback reads
                        // them.
                        mSystemMemory = SystemMemoryHelper.getSystemMemory();
                        appUsages = AppHelper.getRunningApps(MainActivity.this);

                        ThreadPool.runOnUi(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // memoryPercentText exists only after showMainContent has
                                        // run. While the splash is up, the animation is left to
                                        // showMainContent.
                                        if (memoryPercentText != null) {
                                            animateMemoryPercent();
                                        }
                                    }
                                }
                        );
                    }
                }
        );
    }

    private void animateMemoryPercent() {

        int totalMem = mSystemMemory[1];

        int percent = 0;

        int usedByApps = 0;
        for (AppInfo appInfo : appUsages) {
            usedByApps += appInfo.memorySize;
        }

        if (AppConfig.DEBUG) {
            Log.d(TAG, "mSystemMemory[0]:" +
                    mSystemMemory[0] + "," +
                    "mSystemMemory[1]:" +
                    mSystemMemory[1] + "," +
                    "appUsage:" + usedByApps);
        }

        // Adds the first memory entry to the apps' summed memory, divides by the total and adds 2.
        // For example, (1500 + 500) / 4000 gives 50, plus 2 is 52.
        percent = (int) ((float) (mSystemMemory[0] + usedByApps) / totalMem * 100) + 2;

        // Capped at 99, so the display never shows 100: a result of 98 + 2 = 100 animates to 99.
        ValueAnimator animator = ValueAnimator.ofInt(0, percent >= 100 ? 99 : percent);
        // Counts from 0 to the target in 800 ms, writing each integer step into the text.
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int valueInc = (int) animation.getAnimatedValue();
                memoryPercentText.setText(valueInc + "");
            }
        });
        animator.start();
    }


    /**
     * Holds two entries from SystemMemoryHelper, and animateMemoryPercent uses index 1 as the
     * total. The zero default lasts only until the first load.
     */
    private int[] mSystemMemory = {0, 0}; // 系统内存信息

    /**
     * An inner class, so it can call the activity's loading and layout methods directly. onCreate
     * registers it for the clean action.
     */
    class RefreshReceiver extends BroadcastReceiver {

        /**
         * Fired after a cool-down in CpuCoolActivity or a boost in MemBoostActivity. It reloads
         * figures and rebuilds the dashboard, which also replaces the splash if it is showing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            loadMemoryAndApps();

            showMainContent();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate. Without it, the registered receiver would
        // outlive the activity.
        unregisterReceiver(refreshReceiver);
    }


    // 显示闪屏开屏广告
    private void showSplash() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.pop_view_bg_start_color));
        }

        // Blocks Back until one of the splash buttons switches to the dashboard.
        showingSplash = true;
        container.removeAllViews();
        splashView = inflater.inflate(R.layout.pop_view_layout, container, false);

        startButton = (Button) splashView.findViewById(R.id.splash_start_button);
        policyText = (TextView) splashView.findViewById(R.id.splash_policy_text);
        splashAdLayout = (RelativeLayout) splashView.findViewById(R.id.splash_ad_layout);
        splashAdContainer = (FrameLayout) splashView.findViewById(R.id.splash_ad_container);
        skipText = (TextView) splashView.findViewById(R.id.splash_skip);

        Button laterButton = (Button) splashView.findViewById(R.id.start_button);

        // Opens the dashboard without recording a first start time, so later launches still treat
        // the user as new.
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showMainContent();

            }
        });

        policyText.setText(Html.fromHtml(getString(R.string.policy)));

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A nonzero first start time is what the checks below use to treat later launches
                // as returning ones.
                SettingsManager.getInstance().setFirstStartTime(System.currentTimeMillis());

                showingSplash = false;

                showMainContent();
            }
        });

        // With the remote splash ad enabled, every user gets the ad and no policy text. Otherwise,
        // a first-time user sees the policy text and no ad. A returning user gets a 24 dp top
        // margin on the start button, no policy text, and the ad.
        if (Preferences.getInstance(this).isSplashAdEnabled()) {

            policyText.setVisibility(View.GONE);
            PopupHelper.getInstance(this).showSplashAd(1, splashAdLayout, splashAdContainer, splashView);

        } else {

            if (SettingsManager.getInstance().getFirstStartTime() > 0) { // 不是第一次打开APP

                int margin = UiUtils.dipToPx(24);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) startButton.getLayoutParams();
                params.topMargin = margin;
                startButton.setLayoutParams(params);
                policyText.setVisibility(View.GONE);
            }

            if (SettingsManager.getInstance().getFirstStartTime() > 0) { // 不是第一次打开APP

                PopupHelper.getInstance(this).showSplashAd(1, splashAdLayout, splashAdContainer, splashView);
            }
        }

        container.addView(splashView);
    }


    private void clearSplash() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Rebuilds the dashboard from a fresh inflate on each call and discards whatever the container
     * held, the splash included. RefreshReceiver relies on this to redraw, and all listeners are
     * attached again to the new views.
     */
    private void showMainContent() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(
                    getResources().getColor(R.color.main_page_bg_normal_start_color));
        }

        showingSplash = false;
        container.removeAllViews();

        mainContent = (RelativeLayout) inflater.inflate(R.layout.main_content_layout, container, false);

        radarView = (RadarView) mainContent.findViewById(R.id.main_page_circle);
        middleCircle = (ImageView) mainContent.findViewById(R.id.main_page_middle_circle);
        phoneStateText = (TextView) mainContent.findViewById(R.id.phone_state);

        String vpnApk = PopupHelper.getInstance(this).getVpnPackage(this);
        TextView vpn = (TextView) mainContent.findViewById(R.id.vpn_text);

        // A package name containing "turbo" gets the turbo label, as does one matching neither
        // word. One containing "aurora" gets the aurora label.
        if (vpnApk.contains("turbo")) {

            vpn.setText(getResources().getString(R.string.turbo_vpn));
        } else if (vpnApk.contains("aurora")) {

            vpn.setText(getResources().getString(R.string.aurora_vpn));
        } else {

            vpn.setText(getResources().getString(R.string.turbo_vpn));
        }

        final ImageView adIcon = (ImageView) mainContent.findViewById(R.id.main_ad_icon);
        adIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Stays 0 below Lollipop. On newer devices it is read before the delayed 500 ms
                // recolor, so the popup receives the color shown at the tap.
                int statusbarColor = 0;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    statusbarColor = getWindow().getStatusBarColor();
                }

                ThreadPool.postOnUiDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                            getWindow().setStatusBarColor(
                                    getResources().getColor(R.color.pop_view_bg_start_color));
                        }

                    }
                }, 500);


                PopupHelper.getInstance(MainActivity.this).showPopup(
                        MainActivity.this, adIcon,
                        0,
                        (int) -(adIcon.getY() + adIcon.getMeasuredHeight()), statusbarColor);

            }
        });

        // The font is loaded again from assets on every rebuild.
        Typeface numberFace = Typeface.createFromAsset(this.getAssets(), "number.ttf");
        phoneStateText.setTypeface(numberFace);

        radarView.setOnClickListener(this);
        radarView.startScan();

        RelativeLayout junkButton = (RelativeLayout) mainContent.findViewById(R.id.junk_clean_button);
        RelativeLayout boostButton = (RelativeLayout) mainContent.findViewById(R.id.phone_boost_button);
        RelativeLayout protectButton = (RelativeLayout) mainContent.findViewById(R.id.protect_button);
        RelativeLayout cpuCooler = (RelativeLayout) mainContent.findViewById(R.id.cpu_cooler_button);
        Button bottomButton = (Button) mainContent.findViewById(R.id.main_page_bottom_button);
        bottomButton.setOnClickListener(this);

        ImageView systemSetting = (ImageView) mainContent.findViewById(R.id.system_setting);
        memoryPercentText = (TextView) mainContent.findViewById(R.id.main_page_junk_size);
        TextView percent = (TextView) mainContent.findViewById(R.id.percent);

        percent.setTypeface(numberFace);
        memoryPercentText.setTypeface(numberFace);

        // If the data has not arrived yet, the loader's UI callback starts the animation instead,
        // because memoryPercentText is set by now.
        if (appUsages != null && appUsages.size() > 0) { // 加载成功才显示数字

            animateMemoryPercent();
        }

        systemSetting.setOnClickListener(this);
        junkButton.setOnClickListener(this);
        boostButton.setOnClickListener(this);
        protectButton.setOnClickListener(this);
        cpuCooler.setOnClickListener(this);

        container.addView(mainContent);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_setting: // 设置
                startActivity(new Intent(this, MenuActivity.class));
                break;
            // The radar circle, the bottom button and the boost button all open MemBoostActivity.
            case R.id.main_page_circle:
            case R.id.main_page_bottom_button: // 扫描
            case R.id.phone_boost_button: // 一键加速
                startActivity(new Intent(this, MemBoostActivity.class));
                break;
            case R.id.protect_button: // 保护安全
                startActivity(new Intent(this, ProtectSecurityActivity.class));
                break;
            case R.id.cpu_cooler_button: // CPU降温
                startActivity(new Intent(this, CpuCoolActivity.class));
                break;
            case R.id.junk_clean_button: // 清理垃圾
                startActivity(new Intent(this, CleanActivity.class));
                break;
            case R.id.splash_skip: // 跳过开屏

                Animation animation = AnimationUtils.loadAnimation(this, R.anim.splash_exit);
                splashView.startAnimation(animation);

                if (pendingAd) {
                    pendingAd = false;
                }

                clearSplash();
                showMainContent();

                splashSkipped = true;
                showingSplash = false;

                break;
        }
    }


    /**
     * Every launch gets the right-enter/left-exit transition, including the shortcut targets
     * opened by handleIntent.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }


    @Override
    public void onBackPressed() {

        if (!showingSplash) {  // 不是显示splash界面时，back按钮才生效

            if (PopupHelper.getInstance(this).isShowing()) { // 如果第一页弹窗存在，优先处理

                PopupHelper.getInstance(this).dismiss();

            } else {

                // Only when neither the splash nor a popup is showing does Back fall through to
                // the default, which finishes the activity.
                super.onBackPressed();
            }
        }
    }
}
