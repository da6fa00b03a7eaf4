// Stand-in for the game engine's small key-value store (host code), kept in SharedPreferences.
package org.appplay.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SimplePreference {
    private static final String NAME = "appplay_simple_preference";

    private SimplePreference() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void putString(String key, String value, Context context) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getString(String key, String defValue, Context context) {
        return prefs(context).getString(key, defValue);
    }
}
