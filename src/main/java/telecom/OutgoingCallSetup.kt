/*
 * Finishes a call once telecom holds it. It stores the scope and asks telecom to make the call
 * active; on success it marks the session ACTIVE and hands the call's endpoints and route requests
 * to AudioRouter. answerCall runs it right after answering.
 */
package telecom

import android.util.Log

import androidx.core.telecom.CallControlScope

import java.util.UUID

import model.CallMember
import model.CallOptions
import model.CallState
import model.EndReason

import session.SessionStore

import util.DebugLog

/** Runs once telecom holds the call [id]: makes it active and hands its audio to AudioRouter. */
class OutgoingCallSetup(
    val id: UUID,
    val manager: CallManager,
    val member: CallMember,
    val options: CallOptions,
    val control: CallControl,
) : Function1<CallControlScope, Unit> {
    override fun invoke(scope: CallControlScope) {
        control.scope = scope
        // If telecom refuses, the call ends as FAILED and none of the steps below run.
        if (!scope.setActive()) {
            manager.reportCallEnded(id, EndReason.FAILED)
            return
        }
        val now = System.currentTimeMillis()
        // Keeps an earlier startedAt but always sets connectedAt to now; another current session
        // is left unchanged.
        SessionStore.update(id) { it.copy(state = CallState.ACTIVE, startedAt = it.startedAt ?: now, connectedAt = now) }
        AudioRouter.endpoints = scope.endpoints
        AudioRouter.current = scope.endpoint
        // Kept so AudioRouter can request route changes later through this call's scope.
        AudioRouter.routeRequester = scope::requestEndpointChange
        AudioRouter.setVideoCall(options.hasVideo)
        // Set last, once the routes above are in place.
        AudioRouter.isActive = true
        if (DebugLog.enabled) {
            Log.d("ExpoCallKitTelecom.Call", "Call active - id: $id, member: ${member.id}")
        }
    }
}
