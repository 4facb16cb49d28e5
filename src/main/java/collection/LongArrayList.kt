package collection

/** A list of longs: the first [count] items of [content]. */
class LongArrayList(capacity: Int) {
    var content = LongArray(capacity)
    var count = 0
}
