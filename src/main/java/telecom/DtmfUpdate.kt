package telecom

import model.CallSession

/** Session update; [id] 1 adds the DTMF digits in [value] to those sent so far. */
class DtmfUpdate(val value: Any?, val id: Int) : Function1<CallSession, CallSession> {
    override fun invoke(session: CallSession): CallSession {
        return session.copy(dtmf = (session.dtmf ?: "") + value)
    }
}
