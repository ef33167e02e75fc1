package app.master.boostmaster.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import app.master.boostmaster.util.PopupHelper;

import master.boost.app.res.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtectJobTest {

    @Test
    public void protectButtonNamesTheVpnAppAndOpensItOrItsStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup().get();
        main.findViewById(R.id.splash_start_button).performClick();
        String label = ((TextView) main.findViewById(R.id.vpn_text)).getText().toString();
        main.findViewById(R.id.protect_button).performClick();
        ProtectSecurityActivity protect = Robolectric.buildActivity(ProtectSecurityActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(label, ((TextView) protect.findViewById(R.id.protect_vpn_name)).getText().toString());

        String vpn = PopupHelper.getInstance(app).getVpnPackage(app);
        View open = protect.findViewById(R.id.protect_open_button);
        open.performClick();
        Intent store = shadowOf(protect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + vpn));

        ComponentName vpnMain = new ComponentName(vpn, vpn + ".MainActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(vpnMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(vpnMain, launcher);
        open.performClick();
        assertEquals(vpnMain, shadowOf(protect).getNextStartedActivity().getComponent());
    }
}
