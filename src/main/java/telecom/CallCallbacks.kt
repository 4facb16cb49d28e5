package telecom

import androidx.core.telecom.CallControlScope
import androidx.core.telecom.CallEndpointCompat

import model.EndReason

import util.PushTokenStore

/** Callbacks; [id] 0 takes telecom's events for a call, 1 keeps the push token. */
class CallCallbacks(val id: Int) : Function1<Any?, Any?> {
    override fun invoke(args: Any?): Any? {
        when (id) {
            0 -> when (args) {
                is CallEndpointCompat -> AudioRouter.current = args
                // A disconnect from the system ends the call's session; one the app asked for has
                // already dropped its handle, so it matches nothing here.
                is CallControlScope -> CallManager.calls.entries.firstOrNull { it.value.control.scope === args }
                    ?.let { CallManager.reportCallEnded(it.key, EndReason.REMOTE_ENDED) }
            }

            else -> PushTokenStore.token = args as String
        }
        return Unit
    }
}
