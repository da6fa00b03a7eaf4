/*
 * Sends SDK log lines to the ILogImpl when one is set, and to logcat otherwise. Each of the four
 * levels makes the same choice on every call.
 */
package logging;

import android.util.Log;

import com.evlatro.api.log.ILogImpl;

/**
 * The SDK's log: writes through the ILogImpl set by SdkConfig.setLogger, or to logcat while none is set.
 */
public class Logger {
    /**
     * The field is volatile so that a setLogImpl on one thread is seen by loggers on others.
     * Setting null returns output to logcat.
     */
    private static volatile ILogImpl logImpl;

    public static void setLogImpl(ILogImpl impl) {
        logImpl = impl;
    }

    public static void debug(String tag, String msg) {
        // The field is read once into a local, so a concurrent setLogImpl(null) between the check
        // and the call cannot cause a NullPointerException.
        ILogImpl impl = logImpl;
        if (impl != null) {
            impl.d(tag, msg);
        } else {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        ILogImpl impl = logImpl;
        if (impl != null) {
            impl.i(tag, msg);
        } else {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        ILogImpl impl = logImpl;
        if (impl != null) {
            impl.w(tag, msg);
        } else {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        ILogImpl impl = logImpl;
        if (impl != null) {
            impl.e(tag, msg);
        } else {
            Log.e(tag, msg);
        }
    }
}
