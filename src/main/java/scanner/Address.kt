/*
 * A scanned postal address as its lines, which may be null.
 */
package scanner

class Address(val addressLines: Array<String>?)
