/*
 * Tracks the app's chosen UI language and applies it to resources. A language-country string
 * stored in PreferencesManager is matched against the arrays languageCountryList and
 * languageNameList, and index i of those arrays is treated as the same language as sLocale[i].
 * When the stored value is unknown, the system display language and then index 0 serve as
 * fallbacks. doApplicationInit records the start time and applies a personal choice; updateLocale
 * changes the Resources configuration and broadcasts the new Locale under
 * ACTION_UPDATE_LANGUAGE_CHANGE.
 */
package master.app.libcleaner.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.Constants;
import master.app.libcleaner.R;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.manager.PreferencesManager;

public class LanguageHelper {
	
	private static final String TAG = "LanguageHelper";
	
    /**
     * Order matters: getLocale returns sLocale[i] for the country string at index i, so adding a
     * locale here needs matching entries at the same index in both resource arrays.
     */
    public static final Locale[] sLocale = { new Locale("en"), new Locale("in"), new Locale("de"), new Locale("es"), new Locale("fr"), new Locale("it"), new Locale("pt", "BR"), new Locale("pt"), new Locale("ru"), new Locale("tr"), new Locale("vi"), new Locale("th"), new Locale("ar"), new Locale("ja"), new Locale("ko"),
            Locale.SIMPLIFIED_CHINESE, Locale.TRADITIONAL_CHINESE };
    
    private static long sAppInitTime;
    
    private static String[] sLanguageCountry;
    
    private static String[] sLanguageNames;
    public static final int LANUGAGE_COUNT = sLocale.length;
    /**
     * Display name cached by getLanguage; once it is non-empty, later calls skip the
     * system-language fallback.
     */
    public static String sSettingsLanguage = null;
    private static boolean mLanguageSetted = false;
	public static String sBeforeLanguage = null;// 原来语言(修改前)
	public static boolean sLanguageChange = false;// 语言是否切换
			
	public static void doApplicationInit(Context context) {
		if (AppConfig.DEBUG) {
			Logger.i(TAG, "doApplicationInit");
		}
		// uptimeMillis excludes deep sleep and restarts at boot; updateByConfigurationChanged
		// compares against this start time.
		sAppInitTime = SystemClock.uptimeMillis();
		if (isPersonalSetted(context)) {
			updateLocale(context, getLocale(context));
		}
	}
	
	public static String getLanguage() {
		String nowLanguageCountry = PreferencesManager.getInstance().getNowLanguageCountry(AppApplication.getInstance());
		for (int i = 0; i < LANUGAGE_COUNT; i++) {
			// Matching ignores case, and the stored value is then rewritten with the array entry
			// itself, so a stored value that differs only in case is normalized.
			if (nowLanguageCountry.equalsIgnoreCase(getLanguageCountry(i))) {
				sSettingsLanguage = getLanguageName(i);
				PreferencesManager.getInstance().setNowLanguageCountry(AppApplication.getInstance(), getLanguageCountry(i));
				break;
			}
		}
		if (TextUtils.isEmpty(sSettingsLanguage)) {
			// The system language's display name is compared with the name list; if nothing
			// matches, the code falls back to index 0, the first entry.
			String defLocale = Locale.getDefault().getDisplayLanguage();
			for (int i = 0; i < LANUGAGE_COUNT; i++) {
				if (defLocale.equalsIgnoreCase(getLanguageName(i))) {
					sSettingsLanguage = defLocale;
					PreferencesManager.getInstance().setNowLanguageCountry(AppApplication.getInstance(), getLanguageCountry(i));
					mLanguageSetted = true;
					break;
				}
			}
			if (!mLanguageSetted) {
				sSettingsLanguage = getLanguageName(0);
				PreferencesManager.getInstance().setNowLanguageCountry(AppApplication.getInstance(), getLanguageCountry(0));
				mLanguageSetted = true;
			}
		}
		return sSettingsLanguage;
	}
	
	public static String getLanguageCountry() {
		String nowLanguageCountry = PreferencesManager.getInstance().getNowLanguageCountry(AppApplication.getInstance());
		// Resolves the same way as getLanguage but returns the country string and leaves
		// preferences and static fields untouched.
		String languageCountry = null;
		for (int i = 0; i < LANUGAGE_COUNT; i++) {
			String item = getLanguageCountry(i);
			if (nowLanguageCountry.equalsIgnoreCase(item)) {
				languageCountry = item;
				break;
			}
		}
		if (TextUtils.isEmpty(languageCountry)) {
			String defLocale = Locale.getDefault().getDisplayLanguage();
			boolean matched = false;
			for (int i = 0; i < LANUGAGE_COUNT; i++) {
				if (defLocale.equalsIgnoreCase(getLanguageName(i))) {
					languageCountry = getLanguageCountry(i);
					matched = true;
					break;
				}
			}
			if (!matched) {
				languageCountry = getLanguageCountry(0);
			}
		}
		return languageCountry;
	}
	
	public static String getLanguageCountry(int index) {
		// Loaded once from the application resources and cached; the index must lie within the
		// array, or ArrayIndexOutOfBoundsException is thrown.
		if(sLanguageCountry == null) {
			sLanguageCountry = AppApplication.getInstance().getResources().getStringArray(R.array.languageCountryList);
		}
		return sLanguageCountry[index];
	}
	
	public static String getLanguageName(int index) {
		if(sLanguageNames == null) {
			sLanguageNames = AppApplication.getInstance().getResources().getStringArray(R.array.languageNameList);
		}
		return sLanguageNames[index];
	}
	
	public static List<String> getLanguageNames() {
		if(sLanguageNames == null) {
			sLanguageNames = AppApplication.getInstance().getResources().getStringArray(R.array.languageNameList);
		}
		return Arrays.asList(sLanguageNames);
	}
	
	public static Locale getLocale(Context context) {
		// With no personal choice, or with a stored string that matches no entry exactly, the
		// current resource configuration locale is returned.
		if (isPersonalSetted(context)) {
			for (int i = 0; i < LANUGAGE_COUNT; i++) {
				if (PreferencesManager.getInstance().getNowLanguageCountry(context).equals(getLanguageCountry(i))) {
					return sLocale[i];
				}
			}
		}
		return context.getResources().getConfiguration().locale;
	}

	public static boolean isPersonalSetted(Context context) {
		// Compares the default locale's country code with the stored language-country string, and
		// any difference counts as a personal choice; for example, country "US" against stored
		// "en" gives true.
		return !Locale.getDefault().getCountry().equals(PreferencesManager.getInstance().getNowLanguageCountry(context));
	}
	
	public static boolean isSuportLanguage(Context context, String language) {
		if (language == null || language.equals("")) {
			return false;
		}
		String[] languageSupports = context.getResources().getStringArray(R.array.languageSuportList);
		for (int i = 0; i < languageSupports.length; i++) {
			String item = languageSupports[i];
			// Prefix match against languageSuportList, so a bare language code matches any entry
			// that begins with it.
			if (item.startsWith(language)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 是否显示语言个性设置
	 * @param context
	 *            上下文环境
	 * @return true：显示；false：不显示
	 */
	public static boolean showPersonalSetting(Context context) {
		String sysLanguage = Locale.getDefault().getLanguage();
		// Hidden when the system language is English or absent from the supported list.
		if (sysLanguage.equals(Locale.ENGLISH.getLanguage()) || !isSuportLanguage(context, sysLanguage)) {
			return false;
		}
		return true;
	}

    /**
     * 检测到系统语言切换, 需要对应APP切换过去
     */
    public static Locale updateByConfigurationChanged(Context ctx, Locale sysLocale) {
        if (AppConfig.DEBUG) {
        	Logger.i(TAG, "updateLanguageBySystemChanged" + sysLocale.getDisplayName() + "   getDefault   " + Locale.getDefault() + "  " + sAppInitTime + "  " + SystemClock.uptimeMillis() + " "
                    + (SystemClock.uptimeMillis() - sAppInitTime));
        }
        if (sAppInitTime < SystemClock.uptimeMillis() && SystemClock.uptimeMillis() - sAppInitTime < 2000) {
            // 如果APP刚初始化完， 系统语言切换，
            if (isPersonalSetted(ctx)) {

            }
        }
        // The locale from getLocale is applied and broadcast on every call, then returned to the
        // caller.
        Locale locale = getLocale(ctx);
        updateLocale(ctx, locale);
        return locale;
    }

    /**
     * update locale，修改APP以及所有Service的语言设置
     *
     * @param locale Locale
     */
    public static void updateLocale(Context context, Locale locale) {
        updateLocaleInNoService(context, locale);
        // The Locale is sent as a serializable extra whose key is the action string itself, so
        // receivers read it with the same constant.
        Intent intent = new Intent(Constants.ACTION_UPDATE_LANGUAGE_CHANGE);
        Bundle bundle = new Bundle();
        bundle.putSerializable(Constants.ACTION_UPDATE_LANGUAGE_CHANGE, locale);
        intent.putExtras(bundle);
        context.sendBroadcast(intent);
    }

    /**
     * 不包含Service修改语种的情形
     * 
     * @param context Context
     * @param locale Locale
     */
    public static void updateLocaleInNoService(Context context, Locale locale) {
        Resources resources = context.getResources();
        if (null != resources) {
            Configuration config = resources.getConfiguration();
            // Skips the update when the locale already matches. The configuration is copied so
            // that the one owned by Resources is not edited in place before updateConfiguration.
            if (!locale.equals(config.locale)) {
                if (AppConfig.DEBUG) {
                	Logger.i(TAG, "update locale from " + config.locale + " to "
                            + locale);
                }
                Configuration newConfig = new Configuration(config);
                newConfig.locale = locale;
                resources.updateConfiguration(newConfig, resources.getDisplayMetrics());
            }
        }
    }
}
