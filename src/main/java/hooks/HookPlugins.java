package hooks;

import b8.f_2;

import r7.g_2;
import r7.h_2;
import r7.i_2;

import t7.c_2;

import u7.d_2;
import u7.e_2;

/**
 * Each hook field is read once into a local, so a concurrent reset cannot null it between the
 * check and the call.
 */
public final class HookPlugins {
    public static volatile d_2 errorHandler;
    public static volatile e_2 flowableAssemblyHook;
    public static volatile e_2 singleAssemblyHook;
    public static volatile boolean lockdown;

    private HookPlugins() {
        throw new IllegalStateException("No instances!");
    }

    public static r7.d_2 applyFlowableHook(r7.d_2 flowable) {
        e_2 function = flowableAssemblyHook;
        if (function != null) {
            return (r7.d_2) applyFunction(function, flowable);
        }
        return flowable;
    }

    public static g_2 applyFlowableSubscriberHook(r7.d_2 flowable, g_2 observer) {
        return observer;
    }

    /**
     * Any throwable from the hook goes through f_2.c and is rethrown.
     */
    public static Object applyFunction(e_2 function, Object t) {
        try {
            return function.apply(t);
        } catch (Throwable th) {
            throw f_2.c(th);
        }
    }

    public static h_2 applySingleHook(h_2 single) {
        e_2 function = singleAssemblyHook;
        if (function != null) {
            return (h_2) applyFunction(function, single);
        }
        return single;
    }

    public static i_2 applySubscriberHook(h_2 single, i_2 singleObserver) {
        return singleObserver;
    }

    /**
     * Hooks are never disabled.
     */
    public static boolean isHookDisabled() {
        return false;
    }

    public static boolean isLockdownEnabled() {
        return lockdown;
    }

    /**
     * A null throwable becomes a NullPointerException, and unexpected errors are wrapped in
     * t7.f_2. If the handler itself throws, that error is reported, and then the original one is
     * printed and reported too.
     */
    public static void reportError(Throwable th) {
        d_2 consumer = errorHandler;
        if (th == null) {
            th = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else if (!isExpectedError(th)) {
            th = new t7.f_2(th);
        }
        if (consumer != null) {
            try {
                consumer.accept(th);
                return;
            } catch (Throwable th2) {
                th2.printStackTrace();
                triggerUncaughtHandler(th2);
            }
        }
        th.printStackTrace();
        triggerUncaughtHandler(th);
    }

    public static boolean isExpectedError(Throwable th) {
        if (!(th instanceof t7.d_2) && !(th instanceof c_2) && !(th instanceof IllegalStateException) && !(th instanceof NullPointerException) && !(th instanceof IllegalArgumentException) && !(th instanceof t7.a_2)) {
            return false;
        }
        return true;
    }

    public static void triggerUncaughtHandler(Throwable th) {
        Thread currentThread = Thread.currentThread();
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, th);
    }
}
