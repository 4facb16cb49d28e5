package app.adapter

/** Finds the position of an item. */
interface Indexer {
    fun indexOf(item: Any?): Int
}
