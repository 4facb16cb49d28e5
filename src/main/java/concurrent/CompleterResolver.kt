/*
 * Declares one method taking a possibly null ResultCompleter, returning any value.
 */
package concurrent

interface CompleterResolver {
    fun setFutureResult(input: ResultCompleter?): Any?
}
