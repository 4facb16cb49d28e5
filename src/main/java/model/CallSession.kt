/*
 * Holds one call's whole state as an immutable value. SessionStore.update swaps in copies, and
 * toMap turns the current one into what JS receives.
 */
package model

import java.util.UUID

/** One call; times are epoch milliseconds, [dtmf] the digits sent so far. */
data class CallSession(
    val id: UUID,
    val options: CallOptions,
    val direction: CallDirection,
    val members: List<CallMember>,
    val startedAt: Long?,
    val state: CallState,
    val connectedAt: Long?,
    val isMuted: Boolean,
    val isOnHold: Boolean,
    val dtmf: String?,
) {
    /**
     * Flattens the session for JS: the UUID becomes a string, OUTGOING_APP becomes "outgoing",
     * each member becomes its own map, and the state is lower-cased, so RINGING gives "ringing".
     * Null fields stay in the map as null values.
     */
    fun toMap(): Map<String, Any?> = mapOf(
        "id" to id.toString(),
        "hasVideo" to options.hasVideo,
        "direction" to if (direction == CallDirection.INCOMING) "incoming" else "outgoing",
        "members" to members.map {
            mapOf(
                "id" to it.id,
                "phoneNumber" to it.phoneNumber,
                "email" to it.email,
                "displayName" to it.displayName,
                "avatarUrl" to it.avatarUrl,
            )
        },
        "startedAt" to startedAt,
        "state" to state.name.lowercase(),
        "connectedAt" to connectedAt,
        "isMuted" to isMuted,
        "isOnHold" to isOnHold,
        "dtmf" to dtmf,
    )
}
