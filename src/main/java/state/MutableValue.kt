/*
 * A mutable box around one value of any type, possibly null.
 */
package state

data class MutableValue(var value: Any?)
