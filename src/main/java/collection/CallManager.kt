package collection

/** A map sized for [size] entries. */
class CallManager(size: Int) : HashMap<Any?, Any?>(size)
