/*
 * Tells apart calls the app placed from calls that came in.
 */
package model

enum class CallDirection { OUTGOING_APP, INCOMING }
