package sdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Singular attribution SDK (not served): records the config it is initialized
 * with and the events it is given; nothing is sent anywhere.
 */
public final class SingularSdk {
    private static AppConfig config;
    private static final List<String> events = new ArrayList<>();

    private SingularSdk() {
    }

    /** @return false (and nothing recorded) without a context, a config or an app key */
    public static synchronized boolean init(Context context, AppConfig appConfig) {
        if (context == null || appConfig == null || appConfig.apiKey == null || appConfig.apiKey.isEmpty()) {
            return false;
        }
        config = appConfig;
        return true;
    }

    /** @return false (and nothing recorded) before init or for an empty name */
    public static synchronized boolean trackEvent(String name) {
        if (config == null || name == null || name.isEmpty()) {
            return false;
        }
        events.add(name);
        return true;
    }

    /** The config given to the last successful init, or null. */
    public static synchronized AppConfig getConfig() {
        return config;
    }

    /** The events tracked so far, in order. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<>(events);
    }
}
