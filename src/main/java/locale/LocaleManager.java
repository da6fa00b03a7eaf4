package locale;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;


/**
 * The app's language. A language the user chose (switchLanguage) is saved and wins; without one the
 * app follows the device's language when the app supports it, else it runs in the first supported
 * language. Contexts are wrapped so their resources use the app's locale.
 */
public class LocaleManager {
    public static final LocaleManager instance = new LocaleManager();

    private static final String PREFS_NAME = "app_locale";
    private static final String KEY_LANGUAGE_ID = "language_id";

    /** Reads the saved choice; set by wrapApplicationContext or switchLanguage. */
    private Context prefsContext;
    private Language[] supported = Language.values();
    /** The resolved app locale; null until first needed and after a switch. */
    private Locale appLocale;

    public static LocaleManager getInstance() {
        return instance;
    }

    /** Remembers the supported languages and gives the application a base in the app's locale. */
    public synchronized Context wrapApplicationContext(Context base, Language[] languages) {
        prefsContext = base;
        if (languages != null && languages.length > 0) {
            supported = languages.clone();
        }
        appLocale = null;
        return wrap(base, false);
    }

    /** An activity's base in the app's locale; the base itself when it already is. */
    public Context wrapActivityContext(Context base) {
        return wrap(base, false);
    }

    /** A new context over base with the app's locale. */
    public Context newLanguageContext(Context base) {
        return wrap(base, true);
    }

    /** Makes the app's locale the process default, e.g. for formatting. */
    public void setLocale(Context base) {
        Locale locale = getAppLocale(base);
        if (!locale.equals(Locale.getDefault())) {
            Locale.setDefault(locale);
        }
    }

    /**
     * Saves lan (a Language id) as the user's choice. Returns whether the app's language changed;
     * an unknown or unsupported id saves nothing and returns false.
     */
    public synchronized boolean switchLanguage(Activity activity, int lan) {
        Language language = Language.fromId(lan);
        if (language == null || !isSupported(language)) {
            return false;
        }
        if (prefsContext == null) {
            prefsContext = activity.getApplicationContext();
        }
        Language current = languageOf(getAppLocale(activity));
        prefs(prefsContext).edit().putInt(KEY_LANGUAGE_ID, lan).commit();
        if (language == current) {
            return false;
        }
        appLocale = null;
        Locale.setDefault(getAppLocale(activity));
        return true;
    }

    /** The app's language code, e.g. "en". */
    public String getLanguage() {
        return getAppLocale(null).getLanguage();
    }

    /** The app's region, e.g. "TW"; empty when the locale has none. */
    public String getCountry() {
        return getAppLocale(null).getCountry();
    }

    /** The device's locale as a language tag, e.g. "en-US". */
    public String getOsLanguage() {
        return getOsLocale().toLanguageTag();
    }

    /** The app's locale as a language tag, e.g. "zh-TW". */
    public String getAppLanguage() {
        return getAppLocale(null).toLanguageTag();
    }

    private Context wrap(Context base, boolean always) {
        Locale locale = getAppLocale(base);
        Configuration current = base.getResources().getConfiguration();
        if (!always && locale.equals(primaryLocale(current))) {
            return base;
        }
        Configuration config = new Configuration(current);
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }

    private synchronized Locale getAppLocale(Context fallback) {
        if (appLocale != null) {
            return appLocale;
        }
        Context context = prefsContext != null ? prefsContext : fallback;
        if (context != null) {
            int saved = prefs(context).getInt(KEY_LANGUAGE_ID, -1);
            Language language = Language.fromId(saved);
            if (language != null && isSupported(language)) {
                return appLocale = language.getLocale();
            }
        }
        Locale os = getOsLocale();
        if (languageOf(os) != null) {
            return appLocale = os;
        }
        return appLocale = supported[0].getLocale();
    }

    /** The supported language a locale is written in, or null. */
    private Language languageOf(Locale locale) {
        for (Language language : supported) {
            if (language.matches(locale)) {
                return language;
            }
        }
        return null;
    }

    private boolean isSupported(Language language) {
        for (Language each : supported) {
            if (each == language) {
                return true;
            }
        }
        return false;
    }

    private static Locale getOsLocale() {
        Locale locale = primaryLocale(Resources.getSystem().getConfiguration());
        return locale != null ? locale : Locale.getDefault();
    }

    @SuppressWarnings("deprecation")
    private static Locale primaryLocale(Configuration config) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return config.getLocales().isEmpty() ? null : config.getLocales().get(0);
        }
        return config.locale;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
