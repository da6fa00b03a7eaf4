/*
 * Provides global, replaceable hooks for reactive streams: optional functions that replace a
 * Flowable or Single at assembly, and a handler for errors that cannot be delivered. Hook fields
 * are volatile statics, each read once into a local, so a concurrent change affects a whole call
 * or none of it. Subscriber hooks hand back the subscriber or observer they receive. reportError
 * routes errors to the handler, or else prints them and passes them to the current thread's
 * uncaught-exception handler.
 */
package hooks;

import io.reactivex.internal.util.ExceptionHelper;

import io.reactivex.Flowable;
import io.reactivex.FlowableSubscriber;
import io.reactivex.Single;
import io.reactivex.SingleObserver;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.MissingBackpressureException;
import io.reactivex.exceptions.OnErrorNotImplementedException;
import io.reactivex.exceptions.UndeliverableException;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public final class HookPlugins {
    /**
     * Receives every error passed to reportError; while it is null, errors are printed and sent to
     * the thread's uncaught handler instead.
     */
    public static volatile Consumer errorHandler;
    public static volatile Function flowableAssemblyHook;
    public static volatile Function singleAssemblyHook;
    /**
     * Only read by isLockdownEnabled; no method in this class sets it.
     */
    public static volatile boolean lockdown;

    private HookPlugins() {
        // The class is static-only, so even a reflective call to the constructor fails with this
        // exception.
        throw new IllegalStateException("No instances!");
    }

    public static Flowable applyFlowableHook(Flowable flowable) {
        // Read once into a local so a hook cleared by another thread between the check and the
        // call cannot cause a NullPointerException.
        Function function = flowableAssemblyHook;
        if (function != null) {
            // The hook's result is cast back to Flowable, so a hook that returns any other type
            // fails here with ClassCastException.
            return (Flowable) applyFunction(function, flowable);
        }
        return flowable;
    }

    public static FlowableSubscriber applyFlowableSubscriberHook(Flowable flowable, FlowableSubscriber subscriber) {
        return subscriber;
    }

    /**
     * Any throwable from the hook goes through ExceptionHelper.wrapOrThrow and is rethrown.
     */
    public static Object applyFunction(Function function, Object t) {
        try {
            return function.apply(t);
        } catch (Throwable th) {
            throw ExceptionHelper.wrapOrThrow(th);
        }
    }

    public static Single applySingleHook(Single single) {
        Function function = singleAssemblyHook;
        if (function != null) {
            return (Single) applyFunction(function, single);
        }
        return single;
    }

    public static SingleObserver applySubscriberHook(Single single, SingleObserver singleObserver) {
        return singleObserver;
    }

    public static boolean isHookDisabled() {
        return false;
    }

    public static boolean isLockdownEnabled() {
        return lockdown;
    }

    /**
     * A null throwable becomes a NullPointerException, and unexpected errors are wrapped in
     * UndeliverableException. If the handler itself throws, that error is reported, and then the original one is
     * printed and reported too.
     */
    public static void reportError(Throwable th) {
        // The handler is read once before the null and wrap checks, so the whole call uses one
        // handler even if it is swapped meanwhile.
        Consumer consumer = errorHandler;
        if (th == null) {
            th = new NullPointerException("onError called with null. Null values are generally not allowed in 2.x operators and sources.");
        } else if (!isExpectedError(th)) {
            // For example, an IOException arrives as an UndeliverableException with the
            // IOException as its cause, while an IllegalStateException passes unchanged.
            th = new UndeliverableException(th);
        }
        if (consumer != null) {
            try {
                consumer.accept(th);
                // A handler that returns normally ends reporting, and nothing is printed.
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
        // instanceof also accepts subclasses: a NumberFormatException is an
        // IllegalArgumentException, so it is treated as expected and not wrapped.
        if (!(th instanceof OnErrorNotImplementedException) && !(th instanceof MissingBackpressureException) && !(th instanceof IllegalStateException) && !(th instanceof NullPointerException) && !(th instanceof IllegalArgumentException) && !(th instanceof CompositeException)) {
            return false;
        }
        return true;
    }

    public static void triggerUncaughtHandler(Throwable th) {
        Thread currentThread = Thread.currentThread();
        // The handler is called directly on the calling thread instead of throwing, so the caller
        // continues after the report unless the handler ends the thread or process.
        currentThread.getUncaughtExceptionHandler().uncaughtException(currentThread, th);
    }
}
