package concurrent

import java.util.concurrent.CompletableFuture

/** Completes [future], which callers read, once. */
class ResultCompleter {
    val future = CompletableFuture<Any?>()

    fun complete(value: Any?) = future.complete(value)

    fun fail(e: Throwable) = future.completeExceptionally(e)
}
