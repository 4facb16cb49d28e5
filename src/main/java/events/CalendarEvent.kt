/*
 * A calendar event's summary, description and location, with optional start and end times.
 */
package events

import datetime.EventTime

data class CalendarEvent(
    val summary: String?,
    val description: String?,
    val location: String?,
    val start: EventTime?,
    val end: EventTime?,
)
