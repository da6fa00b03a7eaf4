package settings;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

/**
 * Process-wide game settings: the application, the current activity, the install paths the engine
 * is launched with, the app id and the server address.
 */
public class GameSettings {
    /** System property that points the app at its account and report server. */
    public static final String SERVER_URL_PROPERTY = "syvatra.server.url";

    private static Application application;
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static long startTime;
    private static int appId;
    private static String sourcePath = "";
    private static String dataDir = "";

    public static void init(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    /** The current activity while one is alive, else the application. */
    public static Context getContext() {
        Activity current = activity.get();
        return current != null ? current : application;
    }

    public static void setActivity(Activity value) {
        activity = new WeakReference<>(value);
    }

    public static long getStartTime() {
        return startTime;
    }

    public static void setStartTime(long value) {
        startTime = value;
    }

    public static void setAppId(int value) {
        appId = value;
    }

    /** The app id, which the engine's launch parameters call apiid. */
    public static int getApiId() {
        return appId;
    }

    public static String getSourcePath() {
        return sourcePath;
    }

    public static void setSourcePath(String value) {
        sourcePath = value;
    }

    public static String getDataDir() {
        return dataDir;
    }

    public static void setDataDir(String value) {
        dataDir = value;
    }

    public static String getAppVersion() {
        try {
            return application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** Base address of the account and report server, from the {@link #SERVER_URL_PROPERTY} setting. */
    public static String getServerUrl() {
        return System.getProperty(SERVER_URL_PROPERTY, "http://localhost:8686");
    }
}
