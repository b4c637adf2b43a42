/*
 * Checks small app types against the library contracts they implement. InstanceRegistry finds an
 * encoder for a type from its registrations, ListenerAdapter starts a listener as soon as it is
 * added, BinaryRecordImpl's builder keeps its fields, and Clock reports elapsed milliseconds from
 * nanosecond readings. The second test only needs its assignments to compile, apart from checking
 * the log line CompletionLogger writes under the TrotPick tag when a Completable completes.
 */
package unnamed

import com.bumptech.glide.load.Encoder
import com.bumptech.glide.manager.LifecycleListener
import io.reactivex.Completable
import io.reactivex.Observable
import java.time.Duration
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.EmptyCoroutineContext
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSystemClock

@RunWith(RobolectricTestRunner::class)
class LibraryTypesTest {
    @After
    fun tearDown() = stopKoin()

    @Test
    fun registryListenerRecordAndClockWorkForACaller() {
        val anyEncoder = Encoder<Any> { _, _, _ -> true }
        val registry = InstanceRegistry()
        registry.register(Any::class.java, anyEncoder)
        registry.register(String::class.java, Encoder<String> { _, _, _ -> false })
        // The Any encoder registered first is returned for String even though a String encoder is
        // registered later.
        assertSame(anyEncoder, registry.find(String::class.java))
        // An empty registry gives null, not an exception.
        assertNull(InstanceRegistry().find(String::class.java))

        var started = 0
        ListenerAdapter().addListener(object : LifecycleListener {
            override fun onStart() { started++ }
            override fun onStop() {}
            override fun onDestroy() {}
        })
        // Adding the listener calls onStart once right away.
        assertEquals(1, started)

        // newBuilder is cast to the implementation's Builder, because the setters are reached
        // through that type.
        val record = (BinaryRecord.newBuilder() as BinaryRecordImpl.Builder)
            .setTimestamp(5).setSessionId(6).setPayload(byteArrayOf(1)).setNonce(7).build()
        assertEquals(listOf(5L, 6L, 7L), listOf(record.timestamp, record.sessionId, record.nonce))
        assertArrayEquals(byteArrayOf(1), record.payload)

        val start = Clock.nowNanos()
        ShadowSystemClock.advanceBy(Duration.ofMillis(3))
        // Advancing the system clock by 3 ms yields exactly 3.0, so elapsedSince turns nanoseconds
        // into milliseconds.
        assertEquals(3.0, Clock.elapsedSince(start), 1e-9)
    }

    @Test
    fun smallTypesServeAsTheLibraryTypesTheyAre() {
        val element = object : AbstractCoroutineContextElement(CertificationContract.INSTANCE), CertificationContract {}
        assertSame(element, (EmptyCoroutineContext + element)[CertificationContract.INSTANCE])
        // A type check only: an OctaFunction must be usable as a Kotlin Function.
        val octa: Function<Int> = object : OctaFunction<Int, Int, Int, Int, Int, Int, Int, Int, Int> {}
        val stream: ValueStream<Int> = SingleValueSource(Observable.just(1), 1)
        assertEquals(3, Transformer<String, Int> { it.length }.apply("abc"))
        val thrown: RuntimeException = InternalException()
        Completable.complete().subscribe(CompletionLogger)
        assertEquals("postAppVer complete", ShadowLog.getLogsForTag("TrotPick").last().msg)
    }
}
