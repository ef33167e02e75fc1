/*
 * A lazily created singleton that splits the app's settings between two stores. One is a private
 * preferences file, reached through AppApplication's context on every call. The other is the
 * library's PreferencesManager, which holds the values the library also reads. Each getter and
 * setter pair shares one key string, so a key renamed in only one of them reads back the default.
 * Writes use apply(), so they are queued to disk while readers in the same process see the new
 * value at once.
 */
package app.master.boostmaster.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.manager.PreferencesManager;

/**
 * The app's settings. Unit, white list and clean time live in PreferencesManager, where the library
 * reads them; the rest in this class's own preferences file.
 */
public class SettingsManager {

    private static final String PREF_NAME = "boost_settings";

    private static SettingsManager sInstance;

    /**
     * Synchronized so that two threads calling first at the same moment cannot create two
     * instances.
     */
    public static synchronized SettingsManager getInstance() {
        if (sInstance == null) {
            sInstance = new SettingsManager();
        }
        return sInstance;
    }

    private SharedPreferences prefs() {
        return AppApplication.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public long getFirstStartTime() {
        return prefs().getLong("first_start_time", 0);
    }

    public void setFirstStartTime(long time) {
        prefs().edit().putLong("first_start_time", time).apply();
    }

    public Set<String> getWhiteList() {
        return PreferencesManager.getInstance().getWhiteList();
    }

    /**
     * A copy the caller may change; setIgnoredPackages stores it.
     */
    public Set<String> getIgnoredPackages() {
        return new HashSet<String>(PreferencesManager.getInstance().getWhiteList());
    }

    public void setIgnoredPackages(Set<String> packages) {
        // The passed set is copied too, so later edits by the caller do not change what was
        // stored.
        PreferencesManager.getInstance().setWhiteList(new HashSet<String>(packages));
    }

    public long getLastCoolTime() {
        return prefs().getLong("last_cool_time", 0);
    }

    public void setCoolTime(long time) {
        prefs().edit().putLong("last_cool_time", time).apply();
    }

    public void setCleanTime(long time) {
        PreferencesManager.getInstance().setLastCleanTime(time);
    }

    public double getTempBeforeCool() {
        // Stored as a float, so the double read back may differ slightly from the one written; a
        // value never saved reads as 0.
        return prefs().getFloat("temp_before_cool", 0);
    }

    public void setTempBeforeCool(double temp) {
        prefs().edit().putFloat("temp_before_cool", (float) temp).apply();
    }

    public int getCoolCount() {
        return prefs().getInt("cool_count", 0);
    }

    public void setCoolCount(int count) {
        prefs().edit().putInt("cool_count", count).apply();
    }

    public long getPopupShownTime() {
        return prefs().getLong("popup_shown_time", 0);
    }

    public boolean isCelsius() {
        return PreferencesManager.getInstance().getCelsius();
    }

    public void setCelsius(boolean celsius) {
        PreferencesManager.getInstance().setCelsius(celsius);
    }

    public boolean isCoolDownRemind() {
        // Defaults to true, so reminders are on until turned off.
        return prefs().getBoolean("cool_down_remind", true);
    }

    public void setCoolDownRemind(boolean remind) {
        prefs().edit().putBoolean("cool_down_remind", remind).apply();
    }
}
