/*
 * Reacts to each connectivity broadcast by asking CmsPullScheduler to schedule a pull and by
 * passing false to TrashCloudManager.onReceive, whereas package installs pass true. The intent
 * itself is used only for debug logging.
 */
package master.app.libcleaner.receiver;

import android.content.Intent;

import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.trash.TrashCloudManager;
import master.app.libcleaner.update.CmsPullScheduler;
import master.app.libcleaner.utils.Logger;

/**
 * 连接变动管理类
 */
public class NetworkChangeManager {
    private static final String TAG = "NetworkChangeManager";
    private static NetworkChangeManager sInstance;

    private NetworkChangeManager() {

    }

    /**
     * Created lazily on the first call and shared afterwards.
     */
    public static NetworkChangeManager getsInstance() {
        if (sInstance == null) {
            sInstance = new NetworkChangeManager();
        }
        return sInstance;
    }

    public void onChange(Intent intent) {
        if (AppConfig.DEBUG) {
            Logger.d(TAG, "intent received: " + intent);
        }
        CmsPullScheduler.getInstance().schedulePull();
        TrashCloudManager.getInstance().onReceive(false);
    }


}
