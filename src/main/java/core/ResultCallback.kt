/*
 * Declares a callback that accepts one value of any type, possibly null.
 */
package core

interface ResultCallback {
    fun accept(t: Any?)
}
