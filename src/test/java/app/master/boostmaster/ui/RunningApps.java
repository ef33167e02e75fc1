/*
 * Builds the running apps that the boost and cooler tests work on: install() registers three
 * packages with their uids and their memory per pid, run() replaces the host's running service
 * list, and rows() reads a boost or cooler list back as text. install() must come first so the
 * memory lookup finds the pids that run() reports. Each app's pid is derived from its place in
 * PACKAGES.
 */
package app.master.boostmaster.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.master.boostmaster.TestHost;
import master.app.libcleaner.utils.ShadowProcessMemory;
import master.boost.app.res.main.R;

import org.robolectric.RuntimeEnvironment;

/**
 * Test input for the boost and cooler jobs: user apps that the host reports as running (one
 * service each), with their pid and memory. Needs @Config(shadows = ShadowProcessMemory.class).
 */
final class RunningApps {
    static final String GAME = "com.example.game";
    static final String CHAT = "com.example.chat";
    static final String MUSIC = "com.example.music";
    static final String[] PACKAGES = {GAME, CHAT, MUSIC};
    /** pid of PACKAGES[i] is 4101 + i; its memory (KB) is KB[i]. */
    static final int[] KB = {204800, 102400, 51200};

    /**
     * Maps a package to its pid by its index, e.g. CHAT is index 1, so pid 4102; an unknown
     * package throws.
     */
    static int pid(String pkg) {
        for (int i = 0; i < PACKAGES.length; i++) {
            if (PACKAGES[i].equals(pkg)) return 4101 + i;
        }
        throw new IllegalArgumentException(pkg);
    }

    static void install() {
        for (int i = 0; i < PACKAGES.length; i++) {
            PackageInfo info = TestHost.pkg(PACKAGES[i]);
            // Installed uids run 10101, 10102, 10103 in PACKAGES order.
            info.applicationInfo.uid = 10101 + i;
            TestHost.install(info);
            // Memory is keyed by pid, so the game's pid 4101 reports 204800 KB.
            ShadowProcessMemory.PSS.put(4101 + i, KB[i]);
        }
    }

    /** The host's running services from now on: one for each given package. */
    static void run(String... packages) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String pkg : packages) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(pkg, pkg + ".Sync");
            service.pid = pid(pkg);
            // The service uid is 10000 plus the pid, e.g. 14101 for the game, and differs from the
            // installed uid.
            service.uid = 10000 + pid(pkg);
            services.add(service);
        }
        // Replaces the whole list, so a call with no packages leaves nothing running.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(services);
    }

    /** "name memory checked" per row of the list, e.g. "com.example.game 200.00MB true". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            // A null convert view makes the adapter build a fresh row, so each row reflects only
            // its own item.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.app_memory)).getText() + " "
                    + ((CheckBox) row.findViewById(R.id.app_check)).isChecked());
        }
        return rows;
    }
}
