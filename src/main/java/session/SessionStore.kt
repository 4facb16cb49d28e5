package session

import java.util.UUID

import model.CallSession

/** Holds the one call session that may exist at a time. */
object SessionStore {
    private var session: CallSession? = null

    @Synchronized
    fun current() = session

    @Synchronized
    fun add(session: CallSession) {
        this.session = session
    }

    /** Replaces the session [id] with what [change] makes of it; another id changes nothing. */
    @Synchronized
    fun update(id: UUID, change: (CallSession) -> CallSession) {
        session?.takeIf { it.id == id }?.let { session = change(it) }
    }

    @Synchronized
    fun remove(id: UUID) {
        if (session?.id == id) session = null
    }
}
