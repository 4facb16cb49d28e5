// Stand-in for Play Services Tasks (served only as an AAR, which Maven puts on no class path): a task completes
// once, with a result or an Exception, and tells the listeners added before or after.
package com.google.android.gms.tasks

import java.util.concurrent.Executor

fun interface OnSuccessListener {
    fun onSuccess(result: Any?)
}

fun interface OnFailureListener {
    fun onFailure(e: Exception)
}

class Task {
    private var outcome: Any? = null
    private var done = false
    private val waiting = ArrayList<() -> Unit>()

    fun addOnSuccessListener(executor: Executor, listener: OnSuccessListener) =
        whenDone { if (outcome !is Exception) executor.execute { listener.onSuccess(outcome) } }

    fun addOnFailureListener(listener: OnFailureListener) = whenDone { (outcome as? Exception)?.let { listener.onFailure(it) } }

    /** Completes the task; an Exception fails it. */
    fun finish(outcome: Any?) {
        val actions = synchronized(this) {
            this.outcome = outcome
            done = true
            waiting.toList()
        }
        actions.forEach { it() }
    }

    private fun whenDone(action: () -> Unit): Task {
        synchronized(this) {
            if (!done) {
                waiting.add(action)
                return this
            }
        }
        action()
        return this
    }
}
