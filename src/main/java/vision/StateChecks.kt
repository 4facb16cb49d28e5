/*
 * Throws IllegalStateException with the message when the condition is false.
 */
package vision

object StateChecks {
    fun check(message: String, condition: Boolean) {
        if (!condition) throw IllegalStateException(message)
    }
}
