package telecom

import model.CallSession

/** Sets one flag of a session: [flag] 0 is hasVideo, 1 is isMuted. */
class SessionFlagUpdate(val flag: Int, val value: Boolean) : Function1<CallSession, CallSession> {
    override fun invoke(session: CallSession): CallSession {
        return when (flag) {
            0 -> session.copy(options = session.options.copy(hasVideo = value))
            else -> session.copy(isMuted = value)
        }
    }
}
