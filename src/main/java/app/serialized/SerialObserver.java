/*
 * Wraps a downstream Observer so that its onNext, onError and onComplete calls never overlap, even
 * when signals arrive from several threads. The thread that finds emitting false claims it under
 * the lock, calls downstream directly, then loops in drain to replay whatever other threads queued
 * meanwhile. Threads that find emitting true only append a NotificationLite entry to queue. The
 * done flag is checked once without the lock as a fast path and again inside it. A terminal signal
 * that arrives while another thread emits is queued with done already set, so later events are
 * dropped.
 */
package app.serialized;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import hooks.HookPlugins;
import io.reactivex.Observer;
import io.reactivex.internal.util.AppendOnlyLinkedArrayList;
import io.reactivex.internal.util.NotificationLite;

/**
 * An observer that serializes the onNext, onError and onComplete calls around an
 * internal queue.
 *
 * When an event occurs and no emission is in progress, the event is forwarded
 * directly to the downstream and drain() is called afterwards.
 * Otherwise the event is queued and later replayed by drain().
 */
public final class SerialObserver implements Observer, Disposable {

    public final Observer downstream;
    public final boolean delayError;

    /**
     * Set once by onSubscribe; dispose, isDisposed and the null path of onNext dereference it, so
     * onSubscribe has to run first.
     */
    public Disposable upstream;

    /**
     * Created with capacity 4 by the first event that finds emitting true; guarded by this
     * object's lock and reset to null by drain each time it takes the batch.
     */
    public AppendOnlyLinkedArrayList queue;
    public boolean emitting;

    public volatile boolean done;

    public SerialObserver(Observer downstream) {
        this(downstream, false);
    }

    public SerialObserver(Observer downstream, boolean delayError) {
        this.downstream = downstream;
        this.delayError = delayError;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // validate accepts only the first non-null Disposable; a later call is rejected and
        // upstream keeps the first one.
        if (DisposableHelper.validate(upstream, d)) {
            upstream = d;

            // Downstream receives this wrapper rather than the upstream Disposable, so its dispose
            // calls go through dispose below.
            downstream.onSubscribe(this);
        }
    }

    @Override
    public void onNext(Object t) {
        if (done) {
            return;
        }

        // A null item disposes upstream and is turned into an error, so downstream sees onError
        // instead of a null value.
        if (t == null) {
            upstream.dispose();
            onError(new NullPointerException("onNext called with null. Null values are generally not allowed in 2.x operators and sources."));
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }

            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                q.add(NotificationLite.next(t));
                return;
            }

            emitting = true;
        }

        // Called outside the lock so other threads can queue while downstream runs; this thread
        // still owns emission until drain clears emitting.
        downstream.onNext(t);

        drain();
    }

    public void drain() {
        AppendOnlyLinkedArrayList localQueue;

        // Each pass swaps the whole queue out under the lock and replays it unlocked; events added
        // during the replay land in a fresh queue picked up on the next pass. emitting is cleared
        // only when the queue is found null inside the lock, so no queued event is left behind.
        for (;;) {
            synchronized (this) {
                localQueue = queue;
                if (localQueue == null) {
                    emitting = false;
                    return;
                }
                queue = null;
            }

            // accept returns true once it replays a terminal entry; returning then leaves emitting
            // true, so nothing further reaches downstream.
            if (localQueue.accept(downstream)) {
                return;
            }
        }
    }

    @Override
    public void dispose() {
        upstream.dispose();
    }

    @Override
    public boolean isDisposed() {
        return upstream.isDisposed();
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }

        synchronized (this) {
            if (done) {
                return;
            }

            if (emitting) {
                AppendOnlyLinkedArrayList q = queue;
                if (q == null) {
                    q = new AppendOnlyLinkedArrayList(4);
                    queue = q;
                }
                q.add(NotificationLite.complete());
                return;
            }

            // Both flags are set, so later onNext calls stop at the done check and no drain
            // follows the downstream onComplete.
            done = true;
            emitting = true;
        }

        downstream.onComplete();
    }
    @Override
    public void onError(Throwable t) {
        // An error after termination never reaches downstream; it goes to HookPlugins.reportError.
        if (done) {
            HookPlugins.reportError(t);
            return;
        }
        // Stays true when another thread set done between the unlocked check and the lock, so the
        // error is reported instead of delivered.
        boolean reportError = true;
        synchronized (this) {
            if (!done) {
                if (emitting) {
                    done = true;
                    AppendOnlyLinkedArrayList q = queue;
                    if (q == null) {
                        q = new AppendOnlyLinkedArrayList(4);
                        queue = q;
                    }
                    Object err = NotificationLite.error(t);
                    // With delayError the error goes through add, like the queued items; otherwise
                    // through setFirst.
                    if (delayError) {
                        q.add(err);
                    } else {
                        // setFirst overwrites the first slot: queue [a, b] becomes [err, b], drain
                        // reaches err first and stops, so neither a nor b is delivered.
                        q.setFirst(err);
                    }
                    return;
                }

                done = true;
                emitting = true;
                reportError = false;
            }
        }

        if (reportError) {
            HookPlugins.reportError(t);
            return;
        }

        downstream.onError(t);
    }
}
