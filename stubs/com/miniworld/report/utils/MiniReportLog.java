package com.miniworld.report.utils;

import android.util.Log;

/**
 * Stand-in for the report SDK's log (not served). Levels: 1 verbose, 3 info, 4 warn, 5 error; messages below the set level are dropped.
 */
public final class MiniReportLog {
    private static final String TAG = "MiniReport";
    private static volatile int logLevel = 4;

    private MiniReportLog() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void v(String msg) {
        if (logLevel <= 1) Log.v(TAG, msg);
    }

    public static void i(String msg) {
        if (logLevel <= 3) Log.i(TAG, msg);
    }

    public static void w(String msg) {
        if (logLevel <= 4) Log.w(TAG, msg);
    }

    public static void e(String msg) {
        if (logLevel <= 5) Log.e(TAG, msg);
    }
}
