package app;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import settings.GameSettings;

/**
 * The app's environment, set up first on start: the application context, whether this is a debug
 * build or a test run, and the keys that identify this device.
 */
public class AppEnvironment {
    private static final String PREFS_NAME = "app_environment";
    private static final String KEY_INSTALL_ID = "install_id";
    /** The ANDROID_ID that many devices of one old Android release share; not a device key. */
    private static final String SHARED_ANDROID_ID = "9774d56d682e549c";

    private static Application application;
    private static boolean debug;

    public static void init(Application app) {
        application = app;
        debug = (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        AppContextHolder.context = app.getApplicationContext() != null ? app.getApplicationContext() : app;
    }

    /** Whether the app is a debuggable build. */
    public static boolean isDebug() {
        return debug;
    }

    /** A debuggable build, or a device running in a test harness. */
    public static boolean isTestEnvironment() {
        return debug || ActivityManager.isRunningInTestHarness();
    }

    public static Context getContext() {
        return application;
    }

    /**
     * The keys that identify this device, the most lasting last: an id made once for this install
     * and kept, then the ANDROID_ID where the device has a usable one (it outlives a reinstall).
     * Never empty once the app is known: before init (the device id is made during the game
     * settings' setup, which runs first) the keys come from the game settings' application.
     */
    @SuppressLint("HardwareIds")
    public static List<String> getDeviceKeys() {
        List<String> keys = new ArrayList<>();
        Context context = application != null ? application : GameSettings.getApplication();
        if (context == null) {
            return keys;
        }
        keys.add(getInstallId(context));
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(androidId) && !SHARED_ANDROID_ID.equals(androidId)) {
            keys.add(androidId);
        }
        return keys;
    }

    private static synchronized String getInstallId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_INSTALL_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_INSTALL_ID, id).apply();
        }
        return id;
    }

    /** Holds the application context for code that runs without one at hand. */
    public static class AppContextHolder {
        private static Context context;

        public static Context getContext() {
            return context;
        }
    }
}
