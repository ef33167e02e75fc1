/*
 * Wraps two SharedPreferences files: an instance-held "global_config" file for clean, ad and
 * notification timestamps, the white list and similar settings, and a statically cached "settings"
 * file used only for the language-country value. The instance is a process-wide singleton that
 * initializeInstance or getInstance(Context) must create before the no-argument getInstance is
 * used, which otherwise throws. Setters write with apply, so later reads see the value at once
 * while the disk write finishes in the background. Timestamps and counters read 0 when never
 * stored.
 */
package master.app.libcleaner.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 常用配置项
 */
public class PreferencesManager {

    private static PreferencesManager sInstance;

    /**
     * Backs only the language-country key and is filled lazily by initSharedPreferences from
     * whichever Context asks first.
     */
    private static SharedPreferences sPrefs = null;

    private static final String PREFS_FILE = "settings";

    private static final String KEY_NOW_LANGUAGE = "key_now_language";

    /**
     * In-memory copy of the language-country value shared by all callers; once filled it is
     * returned without reading storage again.
     */
    private static String sNowLanguageCountry = null;

    private final SharedPreferences mPref;

    private static final String PREF_NAME = "global_config";


    private PreferencesManager(Context context) {
        mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Throws IllegalStateException instead of creating an instance, because no Context is
     * available here to open the preferences.
     */
    public static synchronized PreferencesManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(PreferencesManager.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return sInstance;
    }

    /**
     * Creates the singleton on the first call; later calls ignore the passed Context and return
     * the existing instance.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesManager(context);
        }
        return sInstance;
    }

    private static SharedPreferences initSharedPreferences(Context context) {
        if (sPrefs == null) {
            sPrefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        }
        return sPrefs;
    }

    public static synchronized void initializeInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesManager(context);
        }
    }

    /**
     * Synchronously empties only the global_config file and returns whether the write succeeded;
     * the settings file and the cached language value are left as they are.
     */
    public boolean clear() {
        return mPref.edit().clear().commit();
    }

    public boolean getCelsius() {
        return mPref.getBoolean("celsius", true);
    }

    public int getInstallerSetting() {
        return mPref.getInt("install_referrer", 0);
    }

    public int getLastCleanMem() {
        return mPref.getInt("last_clean_mem", 0);
    }

    public long getLastCleanTime() {
        return mPref.getLong("last_clean_time", 0);
    }

    public long getLastLeaveDialogFullAdsTime() {
        return mPref.getLong("last_leave_dialog_ads_full_time", 0);
    }

    public long getLastLockScreenAdsTime() {
        return mPref.getLong("last_lock_screen_ads_time", 0);
    }

    public long getLastLockScreenFullAdsTime() {
        return mPref.getLong("last_lock_screen_ads_full_time", 0);
    }
    /**
     * Reads the comma-joined string written by setLastMemTrashCleanPkgs; split drops the trailing
     * empty piece, so "a,b," yields [a, b]. Returns null when nothing was ever stored, and a
     * stored empty string yields a one-element list holding an empty string.
     */
    public List<String> getLastMemTrashCleanPkgs(Context context) {
        String lastPkgs = mPref.getString("mem_trash_last_cleanned_pkgs", null);
        if (lastPkgs != null) {
            String[] lastPkgsArray = lastPkgs.split(",");
            if (lastPkgsArray != null) {
                return new ArrayList<String>(Arrays.asList(lastPkgsArray));
            }
        }
        return null;
    }

    public long getLastMemTrashCleanTime(Context context) {
        return mPref.getLong("mem_trash_last_cleanned_time", 0);
    }

    public long getLastNotificationADTime() {
        return mPref.getLong("last_notification_ad_time", 0);
    }

    public long getLastNotificationTime() {
        return mPref.getLong("last_notification_time", 0);
    }

    /**
     * The first call reads the stored value, falling back to the default locale's country code,
     * and caches it. With nothing stored on a US-locale device it returns "US" and keeps returning
     * that, even if the locale changes, until setNowLanguageCountry runs.
     */
    public String getNowLanguageCountry(Context context) {
        SharedPreferences prefs = initSharedPreferences(context);
        if (sNowLanguageCountry == null) {
            sNowLanguageCountry = prefs.getString(KEY_NOW_LANGUAGE, Locale.getDefault().getCountry());
        }
        return sNowLanguageCountry;
    }

    /**
     * The second argument is only the default returned when no total has been stored.
     */
    public long getTrashWhiteTotal(Context context, long trashWhiteTotal) {
        return mPref.getLong("trash_white_total", trashWhiteTotal);
    }

    public Set<String> getWhiteList() {
        // Falls back to a new empty set when no white list has been saved.
        return mPref.getStringSet("white_list", new HashSet<String>());
    }

    public void remove(String key) {
        mPref.edit().remove(key).apply();
    }

    public void setCelsius(boolean state) {
        mPref.edit().putBoolean("celsius", state).apply();
    }

    public void setInstallerSetting(int src) {
        mPref.edit().putInt("install_referrer", src).apply();
    }

    public void setLastCleanMem(int lastCleanMem) {
        mPref.edit().putInt("last_clean_mem", lastCleanMem).apply();
    }

    public void setLastCleanTime(long lastCleanTime) {
        mPref.edit().putLong("last_clean_time", lastCleanTime).apply();
    }

    public void setLastLeaveDialogFullAdsTime(long lastLeaveDialogFullAdsTime) {
        mPref.edit().putLong("last_leave_dialog_ads_full_time", lastLeaveDialogFullAdsTime).apply();
    }

    public void setLastLockSreenAdsTime(long lastLockScreenAdsTime) {
        mPref.edit().putLong("last_lock_screen_ads_time", lastLockScreenAdsTime).apply();
    }

    public void setLastLockSreenFullAdsTime(long lastLockScreenFullAdsTime) {
        mPref.edit().putLong("last_lock_screen_ads_full_time", lastLockScreenFullAdsTime).apply();
    }


    /**
     * Appends a comma after every name, so [a, b] is stored as "a,b,"; the getter depends on split
     * discarding that trailing empty piece.
     */
    public void setLastMemTrashCleanPkgs(Context context, List<String> lastMemTrashCleanApk) {
        StringBuilder lastPkgs = new StringBuilder();
        for (String lastCleanApk : lastMemTrashCleanApk) {
            lastPkgs.append(lastCleanApk + ",");
        }
        mPref.edit().putString("mem_trash_last_cleanned_pkgs", String.valueOf(lastPkgs)).apply();
    }

    public void setLastMemTrashCleanTime(Context context, long lastTrashCleanTime) {
        mPref.edit().putLong("mem_trash_last_cleanned_time", lastTrashCleanTime).apply();
    }

    public void setLastNotificationADTime(long lastNotificationADTime) {
        mPref.edit().putLong("last_notification_ad_time", lastNotificationADTime).apply();
    }

    public void setLastNotificationTime(long lastNotificationTime) {
        mPref.edit().putLong("last_notification_time", lastNotificationTime).apply();
    }

    public void setNowLanguageCountry(Context context, String language) {
        // The static cache is updated before persisting, so getNowLanguageCountry sees the new
        // value immediately in this process.
        sNowLanguageCountry = language;
        SharedPreferences prefs = initSharedPreferences(context);
        prefs.edit().putString(KEY_NOW_LANGUAGE, language).apply();
    }

    public void setTrashWhiteTotal(Context context, long trashWhiteTotal) {
        mPref.edit().putLong("trash_white_total", trashWhiteTotal).apply();
    }

    public void setWhiteList(Set<String> pkgNames) {
        mPref.edit().putStringSet("white_list", pkgNames).apply();
    }
}
