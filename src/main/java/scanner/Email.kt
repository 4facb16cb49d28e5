/*
 * A scanned email's address, subject and body, each possibly null.
 */
package scanner

data class Email(val address: String?, val subject: String?, val body: String?)
