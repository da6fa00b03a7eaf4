package app.serialized

import hooks.HookPlugins
import io.reactivex.Flowable
import io.reactivex.Observer
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

/** A null where the Kotlin signature says non-null, as a Java source may deliver it. */
@Suppress("UNCHECKED_CAST")
private fun <T> nullItem(): T = null as T

class SerialObserverTest {
    private val reported = mutableListOf<Throwable>()

    @After
    fun resetHooks() {
        HookPlugins.errorHandler = null
        HookPlugins.flowableAssemblyHook = null
        HookPlugins.singleAssemblyHook = null
    }

    private fun recorder(events: MutableList<Any>, onItem: (Any) -> Unit = {}) = object : Observer<Any> {
        override fun onSubscribe(d: Disposable) {}
        override fun onNext(t: Any) {
            events += t
            onItem(t)
            events += "after $t"
        }
        override fun onError(e: Throwable) { events += e }
        override fun onComplete() { events += "complete" }
    }

    @Test
    fun reentrantEventsAreQueuedInOrderAndLateErrorsGoToTheHook() {
        HookPlugins.errorHandler = Consumer<Any?> { reported += it as Throwable }
        val events = mutableListOf<Any>()
        lateinit var serial: SerialObserver
        serial = SerialObserver(recorder(events) {
            if (it == 1) {
                serial.onNext(2)
                serial.onComplete()
            }
        })
        serial.onSubscribe(Disposables.empty())
        serial.onNext(1)
        assertEquals(listOf(1, "after 1", 2, "after 2", "complete"), events)

        val ended = SerialObserver(recorder(events))
        ended.onSubscribe(Disposables.empty())
        ended.onComplete()
        ended.onError(IOException("late"))
        assertEquals("complete", events.last())
        assertTrue(reported.single() is UndeliverableException)
        assertTrue(reported.single().cause is IOException)
    }

    @Test
    fun nullItemDisposesUpstreamAndEndsWithError() {
        val events = mutableListOf<Any>()
        val upstream = Disposables.empty()
        val serial = SerialObserver(recorder(events))
        serial.onSubscribe(upstream)
        serial.onNext(nullItem())
        assertTrue(upstream.isDisposed)
        assertTrue(events.single() is NullPointerException)
    }

    @Test
    fun assemblyHooksApplyAndErrorsAreSortedForTheHandler() {
        HookPlugins.flowableAssemblyHook = Function<Any?, Any?> { Flowable.just(42) }
        assertEquals(42, HookPlugins.applyFlowableHook(Flowable.just(1)).blockingFirst())
        @Suppress("UNCHECKED_CAST")
        HookPlugins.singleAssemblyHook = Function<Any?, Any?> { (it as Single<Int>).map { v -> v * 2 } }
        assertEquals(4, HookPlugins.applySingleHook(Single.just(2)).blockingGet())
        val failed = assertThrows(RuntimeException::class.java) {
            HookPlugins.applyFunction(Function<Any?, Any?> { throw IOException("hook") }, 1)
        }
        assertTrue(failed.cause is IOException)

        HookPlugins.errorHandler = Consumer<Any?> { reported += it as Throwable }
        HookPlugins.reportError(IllegalStateException("bug"))
        HookPlugins.reportError(null)
        assertTrue(reported[0] is IllegalStateException)
        assertTrue(reported[1] is NullPointerException)
    }
}
