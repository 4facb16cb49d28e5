/*
 * Shares one value among handles that count their owners together. Every clone holds the same
 * count array and release function, and the value is released once, when the last open handle
 * closes.
 */
package references

/** A counted reference to [value]: [release] runs once its last handle is closed. */
class RefHandle private constructor(
    private val value: Any,
    private val count: IntArray,
    private val release: (Any) -> Unit,
) {
    /**
     * A new value starts with a count of one, for this handle.
     */
    constructor(value: Any, release: (Any) -> Unit) : this(value, intArrayOf(1), release)

    @Volatile
    var isValid = true
        private set

    /**
     * Reading through a closed handle throws IllegalStateException.
     */
    fun get(): Any {
        check(isValid) { "closed" }
        return value
    }

    /**
     * Closing an already closed handle does nothing. The count drops under its lock, and release
     * runs outside it. For example, an original plus one clone count 2: the first close leaves 1,
     * and the second reaches 0 and releases.
     */
    fun close() {
        synchronized(count) {
            if (!isValid) return
            isValid = false
            if (--count[0] > 0) return
        }
        release(value)
    }

    companion object {
        /**
         * Cloning a closed handle returns null instead of reviving a value that may already be
         * released. Otherwise it adds one to the shared count.
         */
        fun cloneOrNull(ref: RefHandle?): RefHandle? = ref?.let {
            synchronized(it.count) {
                if (!it.isValid) return null
                it.count[0]++
            }
            RefHandle(it.value, it.count, it.release)
        }

        /**
         * Accepts null, for callers that may hold no handle.
         */
        fun closeSafely(ref: RefHandle?) {
            ref?.close()
        }
    }
}
