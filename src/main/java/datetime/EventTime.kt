/*
 * Holds an event's time as its raw string, which may be null.
 */
package datetime

data class EventTime(val rawValue: String?)
