// Stand-in for Firebase Crashlytics (outside service, not served here): records the user id and
// the log lines it is given, which a crash report would carry.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private volatile String userId = "";
    private final List<String> logs = Collections.synchronizedList(new ArrayList<String>());

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setUserId(String identifier) {
        userId = identifier == null ? "" : identifier;
    }

    public void log(String message) {
        logs.add(message);
    }

    public String getUserId() {
        return userId;
    }

    public List<String> getLogs() {
        synchronized (logs) {
            return new ArrayList<>(logs);
        }
    }
}
