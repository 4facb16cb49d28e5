/*
 * Logs an error and its throwable to Android's log under the given tag.
 */
package mediautil

import android.util.Log

object MediaLog {
    fun error(tag: String, message: String, e: Throwable) {
        Log.e(tag, message, e)
    }
}
