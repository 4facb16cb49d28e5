/*
 * Declares a listener that receives a future's failure as a Throwable.
 */
package futures

interface FutureListener {
    fun onError(e: Throwable)
}
