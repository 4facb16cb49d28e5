package core

/** A handle on something that is open until closed. */
interface CloseableHandle {
    fun close()
}
