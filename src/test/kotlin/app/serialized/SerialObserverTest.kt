/*
 * Checks the serializing observer wrapper and the global hook plugins. The serial helper wraps a
 * recording observer whose onNext can call back into its own wrapper, so re-entrant events land in
 * the shared events list in delivery order. HookPlugins holds global state: the before-hook routes
 * reported errors into this instance's list, and the after-hook clears the error handler and both
 * assembly hooks so no test sees another's hooks.
 */
package app.serialized

import hooks.HookPlugins
import io.reactivex.*
import io.reactivex.disposables.*
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.junit.*
import org.junit.Assert.*
import java.io.IOException

/** A null where the Kotlin signature says non-null, as a Java source may deliver it. */
@Suppress("UNCHECKED_CAST")
private fun <T> nullItem(): T = null as T

class SerialObserverTest {
    private val reported = mutableListOf<Throwable>()
    private val events = mutableListOf<Any>()

    @Before
    fun recordErrors() {
        HookPlugins.errorHandler = Consumer<Any?> { reported += it as Throwable }
    }

    @After
    fun resetHooks() {
        HookPlugins.errorHandler = null
        HookPlugins.flowableAssemblyHook = null
        HookPlugins.singleAssemblyHook = null
    }

    /**
     * lateinit lets the inner observer refer to the wrapper built around it; onNext records the
     * item, runs onItem, then records an after marker, which shows whether nested calls ran inside
     * the outer call or after it.
     */
    private fun serial(onItem: (SerialObserver, Any) -> Unit = { _, _ -> }): SerialObserver {
        lateinit var serial: SerialObserver
        serial = SerialObserver(object : Observer<Any> {
            override fun onSubscribe(d: Disposable) {}
            override fun onNext(t: Any) { events += t; onItem(serial, t); events += "after $t" }
            override fun onError(e: Throwable) { events += e }
            override fun onComplete() { events += "complete" }
        })
        return serial
    }

    @Test
    fun eventsAreSerializedNullBecomesErrorAndLateErrorsGoToTheHook() {
        // Item 1 emits 2 and completes from inside onNext; the expected list puts after 1 before
        // 2, so nested events wait until the outer call returns.
        val reentrant = serial { s, item -> if (item == 1) { s.onNext(2); s.onComplete() } }
        reentrant.onSubscribe(Disposables.empty())
        reentrant.onNext(1)
        assertEquals(listOf(1, "after 1", 2, "after 2", "complete"), events)

        val upstream = Disposables.empty()
        // A null item disposes the upstream and reaches the observer as a NullPointerException
        // through onError.
        serial().apply { onSubscribe(upstream); onNext(nullItem()) }
        assertTrue(upstream.isDisposed)
        assertTrue(events.last() is NullPointerException)

        // An error after completion is not delivered downstream; it goes to the error handler
        // wrapped in UndeliverableException, with the IOException as cause.
        serial().apply { onSubscribe(Disposables.empty()); onComplete(); onError(IOException("late")) }
        assertEquals("complete", events.last())
        assertTrue(reported.single() is UndeliverableException && reported.single().cause is IOException)
    }

    @Test
    fun assemblyHooksApplyAndExpectedErrorsAreNotWrapped() {
        HookPlugins.flowableAssemblyHook = Function<Any?, Any?> { Flowable.just(42) }
        assertEquals(42, HookPlugins.applyFlowableHook(Flowable.just(1)).blockingFirst())
        @Suppress("UNCHECKED_CAST")
        HookPlugins.singleAssemblyHook = Function<Any?, Any?> { (it as Single<Int>).map { v -> v * 2 } }
        assertEquals(4, HookPlugins.applySingleHook(Single.just(2)).blockingGet())
        // A throwing hook function surfaces as a RuntimeException wrapping the checked
        // IOException.
        val failed = assertThrows(RuntimeException::class.java) {
            HookPlugins.applyFunction(Function<Any?, Any?> { throw IOException("hook") }, 1)
        }
        assertTrue(failed.cause is IOException)

        // An IllegalStateException reaches the handler as it is, and a null report becomes a
        // NullPointerException.
        HookPlugins.reportError(IllegalStateException("bug"))
        HookPlugins.reportError(null)
        assertTrue(reported[0] is IllegalStateException && reported[1] is NullPointerException)
    }
}
