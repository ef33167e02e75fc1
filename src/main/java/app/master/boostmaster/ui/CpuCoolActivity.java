/*
 * Shows the CPU temperature on a live curve, lists running apps and, when the cool-down button is
 * tapped, stops the selected apps and hands off to a finish screen. onCreate finds the views and
 * starts a pool task that selects every running package outside the settings white list; it then
 * fills the list and enables the button on the UI thread. RealTimeCurveView reports readings
 * through onTempChanged. Within five minutes of the last cool-down, a result panel replaces the
 * normal header colors, and Back leads to OptimizeActivity. A cool-down stores its temperature,
 * times and count in SettingsManager and sends a broadcast that MainActivity listens for.
 */
package app.master.boostmaster.ui;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.master.boostmaster.adapter.AppListAdapter;
import app.master.boostmaster.model.AppInfo;
import app.master.boostmaster.data.SettingsManager;
import app.master.boostmaster.util.AdHelper;
import app.master.boostmaster.util.AppHelper;
import app.master.boostmaster.util.DimenHelper;
import app.master.boostmaster.util.FullscreenAdHelper;
import app.master.boostmaster.util.PopupHelper;
import app.master.boostmaster.util.StatHelper;
import app.master.boostmaster.util.TempInfo;
import app.master.boostmaster.view.RealTimeCurveView;
import app.master.boostmaster.view.SettingMenuView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import master.app.libad.remote.Preferences;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.thread.ThreadPool;
import master.app.libcleaner.utils.TempUtils;

import master.boost.app.res.main.R;

public class CpuCoolActivity extends AppCompatActivity implements View.OnClickListener, RealTimeCurveView.CpuStatusListener {
    private PackageManager mPackageManager;
    private AppListAdapter mAppListAdapter;
    /**
     * Packages the cool-down will stop. loadAppList builds it on a pool thread and passes it to
     * the adapter before the button is enabled, and killSelectedApps then reads it.
     */
    private HashSet<String> mSelectedPackages;
    private String TAG = CpuCoolActivity.class.getSimpleName();
    private TextView mTitleView;
    private TextView mTempView;
    private TextView mTempUnitText;
    private LinearLayout mTempLayout;
    private RealTimeCurveView mRealTimeCurveView;
    private Button mCoolDownButton;
    private SettingMenuView mSettingMenu;
    private ImageView mRightButton;
    private ImageView mLeftButton;
    private int mRippleColor;
    private ImageView mAdButton;
    private ListView mAppList;
    private RelativeLayout mLoadingLayout;
    /**
     * Same object as this. It is set in onCreate before any callback or listener reads it.
     */
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppHelper.setupActivity(this);
        setContentView(R.layout.activity_cpu_cool);

        // setStatusBarColor only exists from API 21, so older devices keep the theme's color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.color_main_top_shape_start_color));
        }

        mPackageManager = getPackageManager();

        mContext = this;

        // initViews must run first because loadAppList's UI callback and initTitleAndCurve both
        // use the views it looks up.
        initViews();

        loadAppList();

        initTitleAndCurve();

        String from = getIntent().getStringExtra("from");

        // The notification is removed only when the launching intent carries the extra "from" with
        // the value "notification".
        if (from != null && from.equals("notification")) {

            cancelNotification();
        }
    }

    /**
     * Cancels notification id 10086. Nothing is removed unless the notification was posted under
     * that same id.
     */
    private void cancelNotification() {

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        nm.cancel(10086);
    }

    private void loadAppList() {

        ThreadPool.runOnPool(new Runnable() {
            @Override
            public void run() {

                // 加载当前运行的所有app列表
                final List<AppInfo> allRunningProcessList = AppHelper.getRunningApps(CpuCoolActivity.this.getApplicationContext());
                Set<String> userWhiteListInSettings = SettingsManager.getInstance().getWhiteList();

                // The set is rebuilt from empty on each load, so a whitelisted package never ends
                // up in it, and every other running package starts out selected.
                mSelectedPackages = new HashSet<String>();

                for (AppInfo info : allRunningProcessList) {

                    String pkg = info.packageName;
                    if (userWhiteListInSettings.contains(pkg)) {

                        mSelectedPackages.remove(pkg);
                    } else {

                        mSelectedPackages.add(pkg);
                    }
                }

                for (AppInfo info : allRunningProcessList) {
                    if (AppConfig.DEBUG) {
                        Log.i(TAG, "pkg: " + info.packageName +
                                "  pid:" + info.pid);
                    }
                }

                // The list, adapter and button may only be touched on the UI thread. Enabling the
                // button here means killSelectedApps can never run while mAppListAdapter is still
                // null.
                ThreadPool.runOnUi(
                        new Runnable() {
                            @Override
                            public void run() {

                                mLoadingLayout.setVisibility(View.GONE);

                                // 初始化app列表的adapter
                                mAppListAdapter = new AppListAdapter(CpuCoolActivity.this, mPackageManager, mSelectedPackages, allRunningProcessList);
                                mAppList.setAdapter(mAppListAdapter);

                                mCoolDownButton.setEnabled(true);
                                mCoolDownButton.setOnClickListener(CpuCoolActivity.this);
                            }
                        }
                );
            }
        }
        );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows a fresh reading at once instead of waiting for the curve view's next
        // report.
        onTempChanged(TempInfo.getInstance().getCurrentTemp());
    }


    /**
     * runOnUiThread lets the curve view call this from any thread; on the UI thread the text
     * changes at once. The unit string is read again on every update along with the value.
     */
    @Override
    public void onTempChanged(final double temp) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String tempStr = TempUtils.getStringWithoutUnit(mContext, temp);

                mTempView.setText(tempStr);

                mTempUnitText.setText(TempUtils.getUnitString(mContext));
            }
        });
    }

    private void initViews() {

        mTitleView = (TextView) findViewById(R.id.main_title_text);
        mTempView = (TextView) findViewById(R.id.cpu_temp_value);
        mTempUnitText = (TextView) findViewById(R.id.cpu_temp_unit_value);
        mTempLayout = (LinearLayout) findViewById(R.id.cpu_temp);
        mRealTimeCurveView = (RealTimeCurveView) findViewById(R.id.real_time_curve);
        mCoolDownButton = (Button) findViewById(R.id.cool_down_button);
        // Stays disabled until loadAppList has created the adapter that the click handler depends
        // on.
        mCoolDownButton.setEnabled(false);
        mSettingMenu = (SettingMenuView) findViewById(R.id.setting_menu);
        mRightButton = (ImageView) findViewById(R.id.main_title_right_button);
        mLeftButton = (ImageView) findViewById(R.id.main_title_left_button);
        mRippleColor = getResources().getColor(R.color.main_title_ripple_color);
        mAdButton = (ImageView) findViewById(R.id.main_title_ad_button);
        mAppList = (ListView) findViewById(R.id.cpu_app_list);
        mLoadingLayout = (RelativeLayout) findViewById(R.id.progress_bar_layout);

        mRightButton.setOnClickListener(this);
        mLeftButton.setOnClickListener(this);
        mAdButton.setOnClickListener(this);

        RelativeLayout titleBar = (RelativeLayout) findViewById(R.id.cpu_cool_title_bar);

        // Five-minute window of 300 × 1000 ms. For example, a cool-down 120 s ago gives 120000 <
        // 300000, so the result panel is shown.
        long sinceLastCool = System.currentTimeMillis() - SettingsManager.getInstance().getLastCoolTime();
        boolean alreadyCooled = sinceLastCool < 300 * 1000;  // 300s

        if (alreadyCooled) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(getResources().getColor(R.color.colorTopBack));
            }

            titleBar.setBackgroundResource(R.color.colorTopBack);

            View v = findViewById(R.id.cool_finish_layout);
            v.setVisibility(View.VISIBLE);

            TextView coolDownTemp = (TextView) v.findViewById(R.id.cool_down_temp);
            // The shown drop is the stored pre-cool reading minus TempInfo's after-cooling
            // reading, both in the current unit. For example, 45.0 − 38.5 = 6.5 °C.
            double temp = TempUtils.getValue(SettingsManager.getInstance().getTempBeforeCool()) - TempUtils.getValue(TempInfo.getInstance().getTempAfterCooling());
            // Formats to one decimal with locale grouping, so 6.5 becomes "6.5" and 1234.56
            // becomes "1,234.6" in an English locale.
            coolDownTemp.setText(String.format("%1$,.1f", temp));

            TextView coolDownTempUnit = (TextView) v.findViewById(R.id.cool_down_temp_unit);
            coolDownTempUnit.setText(TempUtils.getUnitString(this));

            View cooledRateLayout = v.findViewById(R.id.already_cooled_rate_layout);
            View cooledSharelayout = v.findViewById(R.id.already_cooled_share_layout);
            ImageView hand = (ImageView) v.findViewById(R.id.rate_hand);

            FrameLayout cooledAdContainer = (FrameLayout) v.findViewById(R.id.cooled_finish_ad_container);
            cooledAdContainer.setVisibility(View.VISIBLE);

            AdHelper.getInstance(this).loadAd(
                    cooledAdContainer,
                    10,
                    getResources().getInteger(R.integer.AD_COOL_RESULT));

            FrameLayout cooledAdContainerUpper = (FrameLayout) v.findViewById(R.id.cooled_finish_ad_container_upper);

            // These three cases are mutually exclusive. A pending rate prompt is shown and the
            // share view and upper ad are hidden. If rating is done, all of them are hidden, the
            // hand included. Otherwise the rate, hand and share views are hidden and the upper ad
            // keeps its layout visibility.
            if (AdHelper.getInstance(this).shouldShowRate()) {

                cooledRateLayout.setVisibility(View.VISIBLE);

                AdHelper.getInstance(this).showRate(cooledRateLayout, hand);

                cooledSharelayout.setVisibility(View.GONE);
                cooledAdContainerUpper.setVisibility(View.GONE);

            } else if (AdHelper.getInstance(this).isRateDone()) {

                cooledSharelayout.setVisibility(View.GONE);
                cooledRateLayout.setVisibility(View.GONE);
                hand.setVisibility(View.GONE);
                cooledAdContainerUpper.setVisibility(View.GONE);

            } else if (!AdHelper.getInstance(this).isRateDone() && !AdHelper.getInstance(this).shouldShowRate()) {

                cooledRateLayout.setVisibility(View.GONE);
                hand.setVisibility(View.GONE);
                cooledSharelayout.setVisibility(View.GONE);
            }

            // After 1000 ms, the fullscreen ad appears only when the cool count is exactly 5, the
            // remote popup mode is 1, popups are not disabled and the popup shown time is still 0.
            // onClick increments the count, so this matches result screens seen after the fifth
            // cool-down.
            ThreadPool.postOnUiDelayed(new Runnable() {
                @Override
                public void run() {
                    if (SettingsManager.getInstance().getCoolCount() == 5 &&
                            Preferences.getInstance(getApplicationContext()).getPopupMode() == 1 &&
                            !Preferences.getInstance(getApplicationContext()).isPopupDisabled() &&
                            SettingsManager.getInstance().getPopupShownTime() == 0) {
                        FullscreenAdHelper.getInstance(CpuCoolActivity.this).show();
                    }
                }
            }, 1000);
        }
    }

    /**
     * Starts the curve drawing and registers this activity, so onTempChanged receives each new
     * reading.
     */
    private void initTitleAndCurve() {

        mTitleView.setText(R.string.cpu_cooler);
        mTitleView.setVisibility(View.VISIBLE);
        mRightButton.setVisibility(View.VISIBLE);

        mRealTimeCurveView.startDrawing();
        mRealTimeCurveView.setCpuStatusChangeListener(this);
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.cool_down_button:

                // Runs while the list rows are still enabled and on screen, so their slide-out
                // animations can play.
                killSelectedApps();

                mAppList.setEnabled(false);

                // This reading is the minuend that initViews later uses to show the temperature
                // drop.
                SettingsManager.getInstance().setTempBeforeCool(TempInfo.getInstance().getTempForCooling());
                mCoolDownButton.setVisibility(View.GONE);

                SettingsManager.getInstance().setCoolTime(System.currentTimeMillis());
                SettingsManager.getInstance().setCleanTime(System.currentTimeMillis());

                StatHelper.getInstance().record(10);

                int coolCount = SettingsManager.getInstance().getCoolCount();
                coolCount += 1;
                SettingsManager.getInstance().setCoolCount(coolCount);

                // The finish screen starts at once, but this activity closes only after 900 ms.
                // That leaves the staggered row animations time to play: with 7 selected rows, the
                // last one starts at 600 ms and ends at 750 ms.
                Intent intent = new Intent(mContext, CPUScanFinishActivity.class);
                mContext.startActivity(intent);

                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 900);

                // MainActivity's RefreshReceiver listens for this action and reloads its memory
                // figures.
                sendBroadcast(new Intent("master.app.boostmaster.clean"));
                break;
            case R.id.main_title_left_button:
                onBackPressed();
                break;
            case R.id.main_title_right_button:
                startActivity(new Intent(this, MenuActivity.class));
                break;
            case R.id.main_title_ad_button:

                // This fallback applies below Lollipop. On newer devices the current color is read
                // before the delayed 500 ms recolor, so the popup receives the color shown at the
                // moment of the tap.
                int statusbarColor = getResources().getColor(R.color.colorTopBack);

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

                // The y offset is -(y + measured height). For a button at y = 20 with height 48,
                // the offset passed is -68.
                PopupHelper.getInstance(this).showPopup(this, mAdButton,
                        0,
                        (int) -(mAdButton.getY() + mAdButton.getMeasuredHeight()), statusbarColor);
                break;
        }
    }


    /**
     * Walks every row of the list and skips packages outside the selection. For each selected
     * package it stops it by package name and pid, then slides its row off to the left.
     */
    public void killSelectedApps() {

        // Counts only selected rows, so skipped rows leave no gaps in the animation stagger.
        int finished = 0;

        for (int i = 0; i < mAppListAdapter.getCount(); i++) {

            AppInfo item = (AppInfo) mAppListAdapter.getItem(i);

            String pkgName = item.packageName;
            int pid = item.pid;

            if (!mSelectedPackages.contains(pkgName)) {
                continue;
            }

            ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

            // Stops the app in two ways: by package name through ActivityManager, then by its
            // process id.
            am.killBackgroundProcesses(pkgName);

            android.os.Process.killProcess(pid);

            // Converts an adapter position to a child index, since only visible rows exist as
            // children. For example, item 12 with first visible position 10 is child 2.
            View v = mAppList.getChildAt(i - mAppList.getFirstVisiblePosition());

            //划走动画
            AnimationSet set = new AnimationSet(this, null);

            Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
            // Slides the row left by a full screen width while fading it out.
            Animation translateAnim = new TranslateAnimation(0.0f, -1 * DimenHelper.getScreenWidth(this), 0.0f, 0.0f);

            set.addAnimation(alphaAnim);
            set.addAnimation(translateAnim);

            set.setFillAfter(true);
            set.setDuration(150);
            // Each selected row starts 100 ms after the previous one, so the third starts at 200
            // ms and ends at 350 ms. Fill-after keeps it faded and off screen.
            set.setStartOffset(finished * 100);

            finished++;

            // getChildAt returns null for a row that is not on screen; that row simply gets no
            // animation.
            if (v != null) {
                v.startAnimation(set);
            }
        }
    }


    /**
     * An open popup takes priority and consumes the press. Within five minutes of a cool-down,
     * Back opens OptimizeActivity with the cool-result interstitial key and closes this screen
     * instead of returning normally.
     */
    @Override
    public void onBackPressed() {

        if (PopupHelper.getInstance(this).isShowing()) {
            PopupHelper.getInstance(this).dismiss();
            return;
        }

        long sinceLastCool = System.currentTimeMillis() - SettingsManager.getInstance().getLastCoolTime();
        boolean alreadyCooled = sinceLastCool < 300 * 1000;  // 300s

        if (alreadyCooled) {
            Intent intent = new Intent(CpuCoolActivity.this, OptimizeActivity.class);
            intent.putExtra("fullscreen_adkey", getResources().getInteger(R.integer.AD_COOL_RESULT_INTERSTITIAL));
            startActivity(intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Every launch from this activity gets the right-enter/left-exit transition, including those
     * from onClick and onBackPressed.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.activity_right_enter, R.anim.activity_left_exit);
    }

    /**
     * The reverse transition is applied after super.finish(), so both the delayed finish in
     * onClick and the one in onBackPressed use it.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_left_enter, R.anim.activity_right_exit);
    }
}
