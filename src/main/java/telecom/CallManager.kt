/*
 * Tracks each live call's telecom handle by id and moves it through its life. reportIncomingCall
 * stores the session, adds the call to telecom on a background thread and opens the incoming
 * screen. answerCall waits for that thread, answers, and runs OutgoingCallSetup. Every ending path
 * disconnects with a cause, then drops the handle and the session and tells JS. The session lives
 * in SessionStore, which holds one at a time, while calls holds the handles.
 */
package telecom

import android.content.Intent
import android.net.Uri

import androidx.core.telecom.CallAttributesCompat
import androidx.core.telecom.CallControlScope
import androidx.core.telecom.CallsManager

import events.EventEmitter

import expo.modules.callkittelecom.IncomingCallActivity

import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

import kotlin.concurrent.thread

import model.CallMember
import model.CallSession
import model.CallState
import model.EndReason

import session.SessionStore

import util.AppContext

/** The live calls, as telecom holds them, and what happens to them. */
object CallManager {
    /**
     * A handle stays here from reportIncomingCall until end removes it.
     */
    val calls: MutableMap<UUID, CallHandle> = ConcurrentHashMap()

    /**
     * Returns a map only when the id is the current session's; any other id gives null.
     */
    fun findCall(id: UUID) = SessionStore.current()?.takeIf { it.id == id }?.toMap()

    /**
     * A phone number wins over an email; with neither, the member id is parsed as the URI. For
     * example, phone 555 gives tel:555.
     */
    fun addressFor(member: CallMember): Uri = when {
        member.phoneNumber != null -> Uri.fromParts("tel", member.phoneNumber, null)
        member.email != null -> Uri.fromParts("mailto", member.email, null)
        else -> Uri.parse(member.id)
    }

    /** Adds the call to telecom in the background; [setup] runs once telecom holds it. */
    fun launchCall(
        id: UUID,
        attributes: CallAttributesCompat,
        control: CallControl,
        callbacks: (Any?) -> Any?,
        setup: (CallControlScope) -> Unit,
    ): Thread = thread(name = "call-$id-${control.id}") { CallsManager.addCall(attributes, callbacks, setup) }

    /**
     * Needs at least one member; the session is stored before telecom is asked, so answerCall
     * finds it while it is ringing.
     */
    fun reportIncomingCall(config: CallSession) {
        val member = config.members[0]
        SessionStore.add(config)
        val attributes = CallAttributesCompat(
            member.displayName ?: "Unknown",
            addressFor(member),
            CallAttributesCompat.DIRECTION_INCOMING,
            if (config.options.hasVideo) CallAttributesCompat.CALL_TYPE_VIDEO_CALL
            else CallAttributesCompat.CALL_TYPE_AUDIO_CALL,
            CallAttributesCompat.SUPPORTS_SET_INACTIVE,
        )
        val control = CallControl(28, 0.toByte())
        // This setup only records the scope; answerCall reads it after joining this thread.
        val job = launchCall(config.id, attributes, control, CallCallbacks(0)) { control.scope = it }
        calls[config.id] = CallHandle(job, control)
        val context = AppContext.context
        // NEW_TASK is needed because the application context is not an Activity.
        context.startActivity(
            Intent(context, IncomingCallActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("callId", config.id.toString())
                .putExtra("displayName", member.displayName)
                .putExtra("avatarUrl", member.avatarUrl)
        )
    }

    /** Answers a ringing call; once answered it is set up as an outgoing call is. */
    fun answerCall(id: UUID) {
        // Only a current session that is ringing can be answered. A second answer finds it ACTIVE
        // and returns without another event.
        val session = SessionStore.current()?.takeIf { it.id == id && it.state == CallState.RINGING } ?: return
        val handle = calls[id] ?: return
        // Joining waits for the launch thread to finish, so the scope its setup stored is visible.
        // If the scope is still null, nothing is answered.
        handle.job.join()
        val scope = handle.control.scope ?: return
        // Passes 2 for a video call and 1 for an audio call.
        scope.answer(if (session.options.hasVideo) 2 else 1)
        // The same setup as an outgoing call makes the call active and moves the session to
        // ACTIVE.
        OutgoingCallSetup(id, this, session.members[0], session.options, handle.control).invoke(scope)
        EventEmitter.emit("onAnswerCallAction", mapOf("id" to id.toString()))
    }

    fun declineCall(id: UUID) = end(id, 6)

    fun endCall(id: UUID) = end(id, 2)

    /**
     * The reason's own cause is what telecom receives.
     */
    fun reportCallEnded(id: UUID, reason: EndReason) = end(id, reason.cause)

    /**
     * Changes isOnHold only when telecom accepts the request; a call with no scope yet is left as
     * it is.
     */
    fun setHeld(id: UUID, held: Boolean) {
        val scope = calls[id]?.control?.scope ?: return
        if (if (held) scope.setInactive() else scope.setActive()) {
            SessionStore.update(id) { it.copy(isOnHold = held) }
        }
    }

    // Disconnects the call with the telecom [cause], then drops its handle and session.
    private fun end(id: UUID, cause: Int) {
        // Removing the handle first means a repeated end, or the disconnect callback that follows
        // this one, finds no handle.
        val handle = calls.remove(id)
        // Waits for the launch thread, so a scope set late still gets disconnected.
        handle?.job?.join()
        handle?.control?.scope?.disconnect(cause)
        // The session is cleared and the event sent even when no handle existed.
        SessionStore.remove(id)
        AudioRouter.isActive = false
        EventEmitter.emit("onEndCallAction", mapOf("id" to id.toString()))
    }
}
