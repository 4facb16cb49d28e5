/*
 * Turns the map JS passes into an incoming session: one member built from the map's keys, RINGING,
 * started now, unmuted and not held.
 */
package util

import java.util.UUID

import model.CallDirection
import model.CallMember
import model.CallOptions
import model.CallSession
import model.CallState

/** Reads an incoming call from JS's map: its id, the member keys and hasVideo. */
object CallConfigParser {
    fun parse(map: Map<*, *>): CallSession {
        // A missing or non-string id throws here, and a non-UUID id throws at UUID.fromString
        // below; the member's id is this same string.
        val id = map["id"] as String
        val member = CallMember(
            id,
            map["phoneNumber"] as? String,
            map["email"] as? String,
            map["displayName"] as? String,
            map["avatarUrl"] as? String,
        )
        // A missing or non-boolean hasVideo means an audio call.
        val options = CallOptions(map["hasVideo"] as? Boolean ?: false)
        return CallSession(
            UUID.fromString(id),
            options,
            CallDirection.INCOMING,
            listOf(member),
            System.currentTimeMillis(),
            CallState.RINGING,
            null,
            false,
            false,
            null,
        )
    }
}
