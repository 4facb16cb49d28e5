/*
 * A scanned URL bookmark; the URL may be null.
 */
package scanner

data class Bookmark(val url: String?)
