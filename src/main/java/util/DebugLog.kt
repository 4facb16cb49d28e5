package util

/** Debug logging is on only in debuggable builds. */
object DebugLog {
    var enabled = false
}
