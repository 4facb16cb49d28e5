/*
 * A scanned phone number with an integer type code.
 */
package scanner

data class Phone(val number: String?, val type: Int)
