/*
 * Shared constant strings: a broadcast action name and the app's folder path on external storage.
 * APP_PATH is built once, when the class is first used, from the external storage directory at
 * that moment.
 */
package master.app.libcleaner;

import android.os.Environment;

public class Constants {

    /**
     * Broadcast by LanguageHelper.updateLocale; the extra under the same key holds the Locale.
     */
    public static final String ACTION_UPDATE_LANGUAGE_CHANGE = "master.app.libcleaner.ACTION_UPDATE_LANGUAGE_CHANGE";

    /**
     * The app's folder on external storage, ending with "/".
     */
    public static final String APP_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/boostmaster/";
}
