package locale;

import java.util.Locale;

/**
 * A language the app can run in: the id the engine uses for it and its locale (language code and,
 * where the language needs one, the region).
 */
public enum Language {
    ENGLISH(0, "en", ""),
    CHINESE_TRADITIONAL(1, "zh", "TW"),
    JAPANESE(2, "ja", ""),
    KOREAN(3, "ko", "");

    private final int id;
    private final String languageCode;
    private final String region;

    Language(int id, String languageCode, String region) {
        this.id = id;
        this.languageCode = languageCode;
        this.region = region;
    }

    public int getId() {
        return id;
    }

    public Locale getLocale() {
        return new Locale(languageCode, region);
    }

    /** The language with this id, or null. */
    public static Language fromId(int id) {
        for (Language language : values()) {
            if (language.id == id) {
                return language;
            }
        }
        return null;
    }

    /**
     * Whether a device locale is written in this language. Chinese is told apart by script or,
     * lacking one, by region: Hant, or Taiwan, Hong Kong and Macau, is traditional.
     */
    public boolean matches(Locale locale) {
        if (locale == null || !languageCode.equals(locale.getLanguage())) {
            return false;
        }
        if (this != CHINESE_TRADITIONAL) {
            return true;
        }
        String script = locale.getScript();
        if (!script.isEmpty()) {
            return "Hant".equals(script);
        }
        String country = locale.getCountry();
        return "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }
}
