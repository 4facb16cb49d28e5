/*
 * Runs one module function, chosen by the integer id in a when, against call state shared through
 * CallManager, SessionStore and AudioRouter, with JavaScript notified through EventEmitter. Most
 * branches cast args to an array and read positional parameters, so a wrong type or count throws a
 * cast or index exception, and malformed call ids make UUID.fromString throw
 * IllegalArgumentException. Outgoing calls are stored as a session first and then launched, with
 * the resulting handle kept in CallManager.calls. Ids without their own branch, including 20,
 * treat args as an Intent.
 */
package module

import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioManager
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.core.telecom.CallAttributesCompat
import androidx.core.telecom.CallEndpointCompat

import com.google.firebase.messaging.FirebaseMessaging

import events.EventEmitter

import java.util.UUID

import model.CallDirection
import model.CallMember
import model.CallOptions
import model.CallSession
import model.CallState
import model.EndReason

import session.SessionStore

import telecom.AudioRouter
import telecom.CallCallbacks
import telecom.CallControl
import telecom.CallHandle
import telecom.CallManager
import telecom.DtmfUpdate
import telecom.OutgoingCallSetup
import telecom.SessionFlagUpdate

import util.AppContext
import util.CallConfigParser
import util.DebugLog
import util.PushTokenFailureListener
import util.PushTokenStore
import util.ResultListener

/** Module function bodies; [id] selects which one this instance runs. */
class CallActionHandler(val id: Int) : Function1<Any?, Any?> {

    /**
     * The module argument is ignored; this instance gets id 20, which lands in the else branch and
     * handles an Intent.
     */
    constructor(module: CallKitTelecomModule) : this(20)

    override fun invoke(args: Any?): Any? {
        // Shared by the microphone and camera permission reports so both use the same string.
        val denied = "denied"
        when (id) {
            0 -> {
                val params = args as Array<*>
                val callId = params[0] as String
                val uuid = UUID.fromString(callId)
                return CallManager.findCall(uuid)
            }

            1 -> {
                val params = args as Array<*>
                val callId = params[0] as String
                val uuid = UUID.fromString(callId)
                CallManager.endCall(uuid)
                return Unit
            }

            2 -> {
                val params = args as Array<*>
                val callId = params[0] as String
                val uuid = UUID.fromString(callId)
                CallManager.declineCall(uuid)
                return Unit
            }

            3 -> {
                val params = args as Array<*>
                val first = params[0]
                val reason = params[1] as String
                val callId = first as String
                val uuid = UUID.fromString(callId)
                // The reason string is matched against each EndReason's value; an unmatched string
                // such as "foo" is reported as UNKNOWN.
                val endReason = EndReason.entries.firstOrNull { it.value == reason }
                CallManager.reportCallEnded(uuid, endReason ?: EndReason.UNKNOWN)
                return Unit
            }

            4 -> {
                val params = args as Array<*>
                val first = params[0]
                val muted = params[1] as Boolean
                val callId = first as String
                val uuid = UUID.fromString(callId)
                if (DebugLog.enabled) {
                    Log.d("ExpoCallKitTelecom.Call", "Setting mute state - id: $uuid, muted: $muted")
                }
                // Mute only updates the stored session and emits an event; unlike hold, it is not
                // passed to CallManager.
                SessionStore.update(uuid, SessionFlagUpdate(1, muted))
                EventEmitter.emit("onSetMutedAction", mapOf("id" to uuid.toString(), "isMuted" to muted))
                return Unit
            }

            5 -> {
                val params = args as Array<*>
                val first = params[0]
                val hasVideo = params[1] as Boolean
                val callId = first as String
                val uuid = UUID.fromString(callId)
                if (DebugLog.enabled) {
                    Log.d("ExpoCallKitTelecom.Call", "Setting video state - id: $uuid, enabled: $hasVideo")
                }
                SessionStore.update(uuid, SessionFlagUpdate(0, hasVideo))
                // Besides the session flag, the audio router is told whether the call has video.
                AudioRouter.setVideoCall(hasVideo)
                EventEmitter.emit("onVideoChanged", mapOf("id" to uuid.toString(), "hasVideo" to hasVideo))
                return Unit
            }

            6 -> {
                val params = args as Array<*>
                val first = params[0]
                val held = params[1] as Boolean
                val callId = first as String
                val uuid = UUID.fromString(callId)
                CallManager.setHeld(uuid, held)
                return Unit
            }

            7 -> {
                val params = args as Array<*>
                val first = params[0]
                val digits = params[1] as String
                val callId = first as String
                val uuid = UUID.fromString(callId)
                if (DebugLog.enabled) {
                    // Only the number of digits is logged, not the digits themselves.
                    Log.d("ExpoCallKitTelecom.Call", "Playing DTMF - id: $uuid, length: ${digits.length}")
                }
                SessionStore.update(uuid, DtmfUpdate(digits, 1))
                EventEmitter.emit("onDTMF", mapOf("id" to uuid.toString(), "digits" to digits))
                return Unit
            }

            8 -> {
                val params = args as Array<*>
                val first = params[0]
                val data = params[1] as Map<*, *>
                val memberData = first as Map<*, *>
                // A missing or non-string id becomes an empty string, while the other member
                // fields stay null when absent.
                val memberId = memberData["id"] as? String ?: ""
                val phoneNumber = memberData["phoneNumber"] as? String
                val email = memberData["email"] as? String
                val displayName = memberData["displayName"] as? String
                val avatarUrl = memberData["avatarUrl"] as? String
                val member = CallMember(memberId, phoneNumber, email, displayName, avatarUrl)
                // Without a boolean hasVideo entry the call is audio-only.
                val hasVideo = data["hasVideo"] as? Boolean ?: false
                val options = CallOptions(hasVideo)
                val existing = SessionStore.current()
                // Only one session may exist; the check runs before any state is changed, so a
                // rejected request leaves the store and audio router untouched.
                if (existing != null) {
                    if (DebugLog.enabled) {
                        Log.w(
                            "ExpoCallKitTelecom.Call",
                            "Cannot start outgoing call - session already exists: ${existing.id}"
                        )
                    }
                    throw IllegalStateException("A call session already exists")
                }
                // A fresh random id identifies the new call and is what the caller receives back.
                val uuid = UUID.randomUUID()
                if (DebugLog.enabled) {
                    Log.d("ExpoCallKitTelecom.Call", "Starting outgoing call - id: $uuid")
                }
                // The session starts in REQUESTING state as an app-initiated outgoing call with
                // the given member as its only participant.
                val session = CallSession(
                    uuid,
                    options,
                    CallDirection.OUTGOING_APP,
                    listOf(member),
                    null,
                    CallState.REQUESTING,
                    null,
                    false,
                    false,
                    null,
                )
                AudioRouter.setVideoCall(hasVideo)
                SessionStore.add(session)
                // The display name falls back to "Unknown", and SUPPORTS_SET_INACTIVE declares
                // that the call can be put on hold.
                val attributes = CallAttributesCompat(
                    displayName ?: "Unknown",
                    CallManager.addressFor(member),
                    CallAttributesCompat.DIRECTION_OUTGOING,
                    if (hasVideo) CallAttributesCompat.CALL_TYPE_VIDEO_CALL
                    else CallAttributesCompat.CALL_TYPE_AUDIO_CALL,
                    CallAttributesCompat.SUPPORTS_SET_INACTIVE,
                )
                val control = CallControl(28, 0.toByte())
                val job = CallManager.launchCall(
                    uuid,
                    attributes,
                    control,
                    CallCallbacks(0),
                    OutgoingCallSetup(uuid, CallManager, member, options, control),
                )
                // The launched job and its control are kept together under the call id.
                CallManager.calls.put(uuid, CallHandle(job, control))
                return uuid.toString()
            }

            9 -> {
                val params = args as Array<*>
                val data = params[0] as Map<*, *>
                // The raw map is converted by CallConfigParser before being handed to CallManager.
                CallManager.reportIncomingCall(CallConfigParser.parse(data))
                return Unit
            }

            10 -> {
                val params = args as Array<*>
                val callId = params[0] as String
                val uuid = UUID.fromString(callId)
                CallManager.answerCall(uuid)
                return Unit
            }

            11 -> {
                // Gives null when no session exists.
                return SessionStore.current()?.toMap()
            }

            12 -> {
                val params = args as Array<*>
                val uid = params[0] as String
                // Routing is refused until call audio is active.
                if (!AudioRouter.isActive) {
                    throw IllegalStateException("Call audio is not active yet")
                }
                // An endpoint matches when its mapped uid equals the requested one; endpoints
                // whose map is null never match.
                val endpoint = AudioRouter.endpoints.firstOrNull {
                    (AudioRouter.endpointToMap(it)?.get("uid") as String?) == uid
                } ?: throw IllegalArgumentException("Audio device is no longer available")
                val requester = AudioRouter.routeRequester
                // A missing requester and a requester that returns false both raise the same
                // error.
                if (requester == null || !requester.invoke(endpoint)) {
                    throw IllegalStateException("Call audio route request could not be queued")
                }
                return Unit
            }

            13 -> {
                val params = args as Array<*>
                AudioRouter.setVideoCall(params[0] as Boolean)
                return Unit
            }

            14 -> {
                val params = args as Array<*>
                val enabled = params[0] as Boolean
                if (DebugLog.enabled) {
                    Log.d("ExpoCallKitTelecom.Audio", "Setting speaker - enabled: $enabled")
                }
                // Pick the endpoint by type, falling back through the preferred types in order
                val target = if (enabled) {
                    AudioRouter.endpoints.firstOrNull { it.type == CallEndpointCompat.TYPE_SPEAKER }
                } else {
                    val endpoints = AudioRouter.endpoints
                    endpoints.firstOrNull { it.type == CallEndpointCompat.TYPE_BLUETOOTH }
                        ?: endpoints.firstOrNull { it.type == CallEndpointCompat.TYPE_WIRED_HEADSET }
                        ?: if (AudioRouter.isVideo) {
                            endpoints.firstOrNull { it.type == CallEndpointCompat.TYPE_SPEAKER }
                        } else {
                            endpoints.firstOrNull { it.type == CallEndpointCompat.TYPE_EARPIECE }
                        }
                }
                // When no endpoint matches, or no requester is set, nothing happens and no error
                // is raised, unlike the explicit route request.
                if (target != null) {
                    AudioRouter.routeRequester?.invoke(target)
                }
                return Unit
            }

            15 -> {
                // AudioManager properties are strings; a missing or non-numeric value becomes
                // null.
                val sampleRate = AudioRouter.audioManager
                    .getProperty("android.media.property.OUTPUT_SAMPLE_RATE")?.toDoubleOrNull()
                val framesPerBuffer = AudioRouter.audioManager
                    .getProperty("android.media.property.OUTPUT_FRAMES_PER_BUFFER")?.toDoubleOrNull()
                // Buffer duration in seconds is frames divided by rate, for example 192 frames at
                // 48000 Hz gives 0.004; it is null if either value is missing.
                val ioBufferDuration =
                    if (sampleRate != null && framesPerBuffer != null) framesPerBuffer / sampleRate else null
                val currentRoute = AudioRouter.currentRoute()
                val isActive = AudioRouter.isActive
                val otherAudioPlaying = AudioRouter.audioManager.isMusicActive
                // Any other mode reports "unknown".
                val mode = when (AudioRouter.audioManager.mode) {
                    AudioManager.MODE_NORMAL -> "normal"
                    AudioManager.MODE_RINGTONE -> "ringtone"
                    AudioManager.MODE_IN_CALL -> "inCall"
                    AudioManager.MODE_IN_COMMUNICATION -> "inCommunication"
                    else -> "unknown"
                }
                val microphonePermission =
                    if (ContextCompat.checkSelfPermission(AudioRouter.context, "android.permission.RECORD_AUDIO") ==
                        PackageManager.PERMISSION_GRANTED
                    ) "granted" else denied
                // Category and the input and output channel counts are fixed values, not read from
                // the device.
                return mapOf(
                    "isActive" to isActive,
                    "isOtherAudioPlaying" to otherAudioPlaying,
                    "category" to "communication",
                    "mode" to mode,
                    "sampleRate" to sampleRate,
                    "ioBufferDuration" to ioBufferDuration,
                    "inputNumberOfChannels" to 1,
                    "outputNumberOfChannels" to 2,
                    "microphonePermission" to microphonePermission,
                    "currentRoute" to currentRoute,
                    "availableRoutes" to AudioRouter.availableRoutes(),
                )
            }

            16 -> {
                if (DebugLog.enabled) {
                    // Nothing is changed here; the branch only logs when debugging is enabled.
                    Log.d(
                        "ExpoCallKitTelecom.Audio",
                        "restoreAudioSession is a no-op on Android (Core-Telecom manages audio)"
                    )
                }
                return Unit
            }

            17 -> {
                // Only the camera permission is reported, as either "granted" or the shared denied
                // string.
                return mapOf(
                    "cameraPermission" to
                        if (ContextCompat.checkSelfPermission(AppContext.context, "android.permission.CAMERA") ==
                            PackageManager.PERMISSION_GRANTED
                        ) "granted" else denied
                )
            }

            18 -> {
                // The token request is asynchronous, so this returns Unit at once and the token
                // arrives later through the success listener.
                val task = FirebaseMessaging.getInstance().getToken()
                val listener = ResultListener(CallCallbacks(1), 21)
                task.addOnSuccessListener(u8.k.a, listener)
                task.addOnFailureListener(PushTokenFailureListener(22))
                return Unit
            }

            19 -> {
                // Reports whatever token is currently stored without requesting a new one.
                return mapOf("token" to PushTokenStore.token, "type" to "FCM")
            }

            else -> {
                // Every id without its own branch ends here, and args must be an Intent or the
                // cast throws.
                CallKitTelecomModule.handleIntent(args as Intent)
                return Unit
            }
        }
    }
}
