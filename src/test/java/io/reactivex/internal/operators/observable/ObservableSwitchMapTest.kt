/*
 * Drives ObservableSwitchMap directly, with PublishSubjects as the outer source and the inners,
 * and records the downstream signals in Rec. switchMap maps each outer value through a prepared
 * map and counts the calls in mapped. That count shows whether a later outer value is still mapped
 * after an error or a dispose.
 */
package io.reactivex.internal.operators.observable

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class ObservableSwitchMapTest {
    private class Rec : Observer<Any> {
        val items = mutableListOf<Any>()
        var error: Throwable? = null
        var done = false
        lateinit var d: Disposable
        override fun onSubscribe(d: Disposable) { this.d = d }
        override fun onNext(t: Any) { items += t }
        override fun onError(e: Throwable) { error = e }
        override fun onComplete() { done = true }
    }

    private val outer = PublishSubject.create<Int>()
    private val a = PublishSubject.create<Int>()
    private val b = PublishSubject.create<Int>()
    private var mapped = 0

    private fun switchMap(inners: Map<Int, ObservableSource<Int>>, delayErrors: Boolean) = Rec().also {
        // 16 is passed as each inner's buffer size.
        ObservableSwitchMap(outer, Function<Int, ObservableSource<Int>> { mapped++; inners[it] }, 16, delayErrors).subscribe(it)
    }

    @Test
    fun relaysOnlyTheLatestInner() {
        val rec = switchMap(mapOf(1 to a, 2 to b), false)
        outer.onNext(1)
        a.onNext(10)
        outer.onNext(2)
        // a is no longer the latest inner, so 11 is dropped and the items end as 10 then 20.
        a.onNext(11)
        b.onNext(20)
        outer.onComplete()
        // The outer has completed but b is still active, so completion waits for b.
        assertFalse(rec.done)
        b.onComplete()
        assertEquals(listOf<Any>(10, 20), rec.items)
        assertTrue(rec.done)
    }

    @Test
    fun innerErrorEndsAtOnceWithoutDelayErrors() {
        val ex = RuntimeException("inner")
        val rec = switchMap(mapOf(1 to a, 2 to b), false)
        outer.onNext(1)
        a.onError(ex)
        assertSame(ex, rec.error)
        outer.onNext(2)
        // The error ended the chain, so the outer's later value 2 is never mapped.
        assertEquals(1, mapped)
    }

    @Test
    fun innerErrorWaitsForOuterCompletionWithDelayErrors() {
        val ex = RuntimeException("inner")
        val rec = switchMap(mapOf(1 to a, 2 to b), true)
        outer.onNext(1)
        a.onError(ex)
        outer.onNext(2)
        b.onNext(20)
        b.onComplete()
        // With delayErrors the inner error is held back while the outer is active, and b's value
        // still gets through.
        assertNull(rec.error)
        outer.onComplete()
        assertSame(ex, rec.error)
        assertEquals(listOf<Any>(20), rec.items)
    }

    @Test
    fun disposeStopsUpstreamAndInner() {
        val innerUpstream = CompositeDisposable()
        var inner: Observer<in Int>? = null
        val source = object : Observable<Int>() {
            override fun subscribeActual(observer: Observer<in Int>) {
                inner = observer
                observer.onSubscribe(innerUpstream)
            }
        }
        val rec = switchMap(mapOf(1 to source), false)
        outer.onNext(1)
        rec.d.dispose()
        assertTrue(innerUpstream.isDisposed)
        // After dispose, a late inner value and a new outer value both go nowhere.
        inner!!.onNext(5)
        outer.onNext(2)
        assertEquals(1, mapped)
        assertTrue(rec.items.isEmpty())
    }
}
