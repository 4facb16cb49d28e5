package app.adapter

/** A list item whose [item] wraps the bare value that indexers look up. */
class ItemHolder(val item: Wrapped) {
    class Wrapped(val value: Any?) {
        fun unwrap() = value
    }
}
