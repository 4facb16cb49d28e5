/*
 * Writes to Android's log under the class's simple name, running the format through String.format
 * first; debug takes its tag as given.
 */
package diagnostics

import android.util.Log

object DebugLog {
    fun warn(cls: Class<*>, format: String, args: Array<Any?>) {
        Log.w(cls.simpleName, String.format(format, *args))
    }

    fun trace(format: String, arg: Int, cls: Class<*>) {
        Log.v(cls.simpleName, String.format(format, arg))
    }

    fun debug(tag: String, message: String) {
        Log.d(tag, message)
    }
}
