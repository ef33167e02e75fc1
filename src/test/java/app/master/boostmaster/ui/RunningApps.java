package app.master.boostmaster.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import master.app.libcleaner.utils.ShadowProcessMemory;
import master.boost.app.res.main.R;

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

    static int pid(String pkg) {
        for (int i = 0; i < PACKAGES.length; i++) {
            if (PACKAGES[i].equals(pkg)) return 4101 + i;
        }
        throw new IllegalArgumentException(pkg);
    }

    static void install(Context context) {
        for (int i = 0; i < PACKAGES.length; i++) {
            PackageInfo info = new PackageInfo();
            info.packageName = PACKAGES[i];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = PACKAGES[i];
            info.applicationInfo.uid = 10101 + i;
            shadowOf(context.getPackageManager()).installPackage(info);
            ShadowProcessMemory.PSS.put(4101 + i, KB[i]);
        }
    }

    /** The host's running services from now on: one for each given package. */
    static void run(Context context, String... packages) {
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>();
        for (String pkg : packages) {
            ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
            service.service = new ComponentName(pkg, pkg + ".Sync");
            service.pid = pid(pkg);
            service.uid = 10000 + pid(pkg);
            services.add(service);
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(services);
    }

    static Intent launcher(Context context) {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(context, MainActivity.class.getName());
    }

    /** Runs the main looper until the view is enabled (the list loads on a background thread). */
    static void waitEnabled(View view) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!view.isEnabled() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("list loaded", view.isEnabled());
    }

    /** The next screen the activity started, checked to be of the given class. */
    static Intent next(Activity activity, Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue(String.valueOf(intent), intent != null
                && screen.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }

    /** "name memory checked" per row of the list, e.g. "com.example.game 200.00MB true". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.app_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.app_memory)).getText() + " "
                    + ((CheckBox) row.findViewById(R.id.app_check)).isChecked());
        }
        return rows;
    }
}
