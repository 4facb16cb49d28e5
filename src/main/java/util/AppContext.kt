package util

import android.content.Context

/** The app's Context, set when the call module is made. */
object AppContext {
    lateinit var context: Context
}
