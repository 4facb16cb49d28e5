/*
 * Keeps a future's outcome in an atomic slot that ValueUpdater sets by compare-and-set, plus a
 * one-count latch that complete releases so PendingResult.get stops waiting; NULL_VALUE stands in
 * the slot for a null result.
 */
package future

import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

/** A future whose value slot is set once, then completed. */
open class BaseFuture {
    val value = AtomicReference<Any?>()
    protected val done = CountDownLatch(1)

    class ValueUpdater {
        fun compareAndSetValue(future: BaseFuture, expect: Any?, update: Any?) = future.value.compareAndSet(expect, update)
    }

    companion object {
        val valueUpdater = ValueUpdater()
        val NULL_VALUE = Any()

        fun complete(future: BaseFuture, flag: Boolean) {
            future.done.countDown()
        }
    }
}
