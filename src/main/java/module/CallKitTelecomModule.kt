package module

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo

import events.EventEmitter

import java.util.UUID

import telecom.AudioRouter
import telecom.CallManager

import util.AppContext
import util.DebugLog

/** The call module that the JS side calls: each JS name runs the CallActionHandler of its id. */
class CallKitTelecomModule(context: Context) {
    val functions = listOf(
        "getCall", "endCall", "declineCall", "reportCallEnded", "setMuted", "setVideoEnabled", "setHeld",
        "sendDTMF", "startOutgoingCall", "reportIncomingCall", "answerCall", "getCurrentSession",
        "setAudioRoute", "setVideoCall", "setSpeaker", "getAudioSessionState", "restoreAudioSession",
        "getCameraPermission", "registerPushToken", "getPushToken",
    ).withIndex().associate { (id, name) -> name to CallActionHandler(id) }
    val intentHandler = CallActionHandler(this)

    /** The JS side's listener, which gets each event's name and body. */
    var listener: ((String, Map<String, Any?>) -> Unit)? = null

    init {
        AppContext.context = context
        AudioRouter.context = context
        DebugLog.enabled = context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        EventEmitter.module = this
    }

    companion object {
        const val ACTION_ANSWER = "expo.modules.callkittelecom.ANSWER"
        const val ACTION_DECLINE = "expo.modules.callkittelecom.DECLINE"

        /** Acts on the answer and decline intents that the app sends itself, with a callId extra. */
        fun handleIntent(intent: Intent) {
            val id = UUID.fromString(intent.getStringExtra("callId") ?: return)
            when (intent.action) {
                ACTION_ANSWER -> CallManager.answerCall(id)
                ACTION_DECLINE -> CallManager.declineCall(id)
            }
        }
    }
}
