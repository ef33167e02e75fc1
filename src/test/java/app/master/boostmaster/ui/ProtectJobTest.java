/*
 * Checks the protect screen reached from the dashboard: it shows the same VPN name as the
 * dashboard, and its open button goes to the store page for the VPN package until that package has
 * a launcher activity, after which it starts that activity. Both clicks are read back through
 * Robolectric's record of started activities.
 */
package app.master.boostmaster.ui;

import static app.master.boostmaster.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import app.master.boostmaster.TestHost;
import app.master.boostmaster.util.PopupHelper;

import master.boost.app.res.main.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProtectJobTest {

    @Before
    public void setUp() {
        TestHost.reset();
    }

    @Test
    public void protectButtonNamesTheVpnAppAndOpensItOrItsStorePage() {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = TestHost.dashboard().get();
        // The dashboard's VPN label is read first so the protect screen can be compared against
        // it.
        String label = text(main, R.id.vpn_text);
        ProtectSecurityActivity protect = TestHost.open(main, R.id.protect_button, ProtectSecurityActivity.class);
        assertEquals(label, text(protect, R.id.protect_vpn_name));

        String vpn = PopupHelper.getInstance(app).getVpnPackage(app);
        View open = protect.findViewById(R.id.protect_open_button);
        open.performClick();
        // No activity for the VPN package exists yet, so the click is expected to start a view
        // intent for the store page.
        Intent store = shadowOf(protect).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("details?id=" + vpn));

        ComponentName vpnMain = new ComponentName(vpn, vpn + ".MainActivity");
        // Registers the package's main activity with a launcher filter, which is what the second
        // click is expected to find.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(vpnMain);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(vpnMain, launcher);
        open.performClick();
        // The same button now starts the VPN app's own activity instead of the store page.
        assertEquals(vpnMain, shadowOf(protect).getNextStartedActivity().getComponent());
    }
}
