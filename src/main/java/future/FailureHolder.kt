/*
 * Wraps a failure in a future's slot; PendingResult.get throws it as ExecutionException.
 */
package future

class FailureHolder(val e: Throwable)
