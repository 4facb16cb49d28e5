/*
 * Throws IndexOutOfBoundsException with the given message, so it never returns normally.
 */
package collectionsupport

object RuntimeChecks {
    fun throwIndexOutOfBounds(message: String) {
        throw IndexOutOfBoundsException(message)
    }
}
