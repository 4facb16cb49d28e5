package future

import java.util.concurrent.ExecutionException

/** A future that callers wait on. */
class PendingResult : BaseFuture() {
    /** Waits for the outcome; a failure is thrown as ExecutionException. */
    fun get(): Any? {
        done.await()
        val outcome = value.get()
        if (outcome is FailureHolder) throw ExecutionException(outcome.e)
        return if (outcome === NULL_VALUE) null else outcome
    }
}
