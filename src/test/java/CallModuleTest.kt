/*
 * Drives each function the call module exposes to JS by name, on a module taken from a
 * MainActivity that Robolectric builds and resumes before every test. Calls enter through call(),
 * which looks the function up in module.functions and hands over the arguments as one array.
 * outgoing() and incoming() start a call and join its job so that the call's scope and session
 * exist before anything is asserted. The listener set in start() records events sent to JS.
 * SessionStore and CallManager are shared objects, so end() detaches the listener and ends any
 * call still current, so that it cannot refuse the next test's call.
 */
import android.Manifest
import android.content.Intent

import androidx.core.telecom.CallControlScope

import com.google.android.gms.tasks.Task

import java.io.IOException
import java.util.UUID

import model.CallSession
import model.CallState

import module.CallKitTelecomModule

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

import session.SessionStore

import swissinvest.heypal.MainActivity

import telecom.AudioRouter
import telecom.CallManager

import util.PushTokenFailureListener
import util.PushTokenStore

/** Each module function through its JS name, as MainActivity makes the module. */
@RunWith(RobolectricTestRunner::class)
class CallModuleTest {
    /**
     * Made again in start() for each test; it is lateinit because the activity is built only
     * there.
     */
    lateinit var module: CallKitTelecomModule
    /**
     * The listener fills this with each event's name and its body's "id", in the order they are
     * sent; two tests compare the whole list, so any extra event fails them.
     */
    val events = mutableListOf<Pair<String, Any?>>()

    @Before
    fun start() {
        // setup() takes the activity from create through resume, after which its module field is
        // read.
        module = Robolectric.buildActivity(MainActivity::class.java).setup().get().module
        module.listener = { name, body -> events += name to body["id"] }
    }

    @After
    fun end() {
        // Detached first so that ending the leftover call below sends no event to this test's
        // listener.
        module.listener = null
        // A session left current would make the next test's startOutgoingCall throw
        // IllegalStateException, as the first test shows.
        SessionStore.current()?.let { CallManager.endCall(it.id) }
    }

    /**
     * The varargs reach the module function as one array; getValue throws NoSuchElementException
     * for a name the module lacks.
     */
    fun call(name: String, vararg args: Any?) = module.functions.getValue(name)(args)

    fun outgoing(hasVideo: Boolean = false): UUID {
        val member = mapOf("id" to "ann", "phoneNumber" to "+41440000000")
        // The member has no displayName, and the first test expects the scope's name to be
        // "Unknown".
        val id = UUID.fromString(call("startOutgoingCall", member, mapOf("hasVideo" to hasVideo)) as String)
        // The call is set up on a job; joining it waits until the scope and session exist, so
        // later reads don't race it.
        CallManager.calls.getValue(id).job.join()
        return id
    }

    fun incoming(): UUID {
        val id = UUID.randomUUID()
        // The caller picks the id, so the test knows it in advance; displayName and avatarUrl come
        // back as extras of the started incoming-call activity.
        call("reportIncomingCall", mapOf("id" to id.toString(), "displayName" to "Bea", "avatarUrl" to "http://127.0.0.1:1/a.png"))
        CallManager.calls.getValue(id).job.join()
        return id
    }

    /**
     * The scope is filled in when the job runs; !! throws if it is still null.
     */
    fun scope(id: UUID): CallControlScope = CallManager.calls.getValue(id).control.scope!!

    @Test
    fun outgoingCallBecomesActiveAndASecondOneIsRefused() {
        val id = outgoing()
        val scope = scope(id)
        assertEquals("Unknown", scope.attributes.displayName)
        assertEquals("tel", scope.attributes.address.scheme)
        assertEquals("+41440000000", scope.attributes.address.schemeSpecificPart)
        assertEquals(CallState.ACTIVE, SessionStore.current()!!.state)
        assertTrue(scope.isActive && AudioRouter.isActive)
        // The two routes match the scope's two endpoints, earpiece and speaker.
        assertEquals(2, AudioRouter.availableRoutes().size)
        // While a call is current, a second start throws IllegalStateException and leaves the
        // first session in place.
        val refused = runCatching { call("startOutgoingCall", mapOf("id" to "bo"), emptyMap<String, Any>()) }
        assertTrue(refused.exceptionOrNull() is IllegalStateException)
        assertEquals(id, SessionStore.current()!!.id)
    }

    @Test
    fun incomingCallRingsAndShowsTheScreen() {
        val id = incoming()
        val session = SessionStore.current()!!
        assertEquals(CallState.RINGING, session.state)
        assertEquals("incoming", session.toMap()["direction"])
        // nextStartedActivity takes the next activity intent the application started that the test
        // has not yet consumed.
        val started = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("expo.modules.callkittelecom.IncomingCallActivity", started.component!!.className)
        assertEquals(id.toString(), started.getStringExtra("callId"))
        assertEquals("Bea", started.getStringExtra("displayName"))
        assertEquals("http://127.0.0.1:1/a.png", started.getStringExtra("avatarUrl"))
    }

    @Test
    fun answerThenEndTellsTelecomAndJs() {
        val id = incoming()
        call("answerCall", id.toString())
        // answeredAs keeps the call type passed to answer(); 1 equals CALL_TYPE_AUDIO_CALL in
        // CallAttributesCompat.
        assertEquals(1, scope(id).answeredAs)
        assertEquals(CallState.ACTIVE, SessionStore.current()!!.state)
        // Taken before endCall, because ending removes the call from CallManager.calls and
        // scope(id) would then fail.
        val scope = scope(id)
        call("endCall", id.toString())
        // The scope keeps its disconnect cause after the call is gone; endCall passes 2.
        assertEquals(2, scope.disconnectCause)
        assertNull(SessionStore.current())
        assertTrue(CallManager.calls.isEmpty())
        // endCall yields one onEndCallAction, although disconnect also calls the scope's event
        // callback.
        assertEquals(listOf("onAnswerCallAction" to id.toString(), "onEndCallAction" to id.toString()), events)
    }

    @Test
    fun declineAndReportedEndsDisconnectWithTheirCause() {
        // declineCall ends the ringing call with cause 6; the calls below show reportCallEnded
        // turning its reason string into a cause.
        var scope = scope(incoming())
        call("declineCall", SessionStore.current()!!.id.toString())
        assertEquals(6, scope.disconnectCause)
        var id = outgoing()
        scope = scope(id)
        // The reason "answeredElsewhere" gives cause 11.
        call("reportCallEnded", id.toString(), "answeredElsewhere")
        assertEquals(11, scope.disconnectCause)
        id = outgoing()
        scope = scope(id)
        // The same word with a capital first letter gives 0, so the reason must match exactly.
        call("reportCallEnded", id.toString(), "AnsweredElsewhere")
        assertEquals(0, scope.disconnectCause)
        assertNull(SessionStore.current())
    }

    @Test
    fun systemDisconnectEndsTheSession() {
        val id = outgoing()
        // A disconnect that starts on the scope's side still clears the session and reaches JS
        // once, as onEndCallAction.
        scope(id).disconnect(3)
        assertNull(SessionStore.current())
        assertEquals(listOf("onEndCallAction" to id.toString()), events)
    }

    @Test
    fun findCallAndCurrentSessionGiveTheSessionsMap() {
        // With no call yet, the current session is null.
        assertNull(call("getCurrentSession"))
        val id = outgoing()
        val map = call("getCall", id.toString()) as Map<*, *>
        assertEquals(id.toString(), map["id"])
        assertEquals(map, call("getCurrentSession"))
        // An unknown id gives null rather than an error.
        assertNull(call("getCall", UUID.randomUUID().toString()))
    }

    @Test
    fun sessionChangesBeforeJsIsTold() {
        val id = outgoing().toString()
        val seen = mutableListOf<Pair<String, CallSession>>()
        // The listener reads the store as each event arrives, so each recorded session shows the
        // state at the moment JS was told.
        module.listener = { name, _ -> seen += name to SessionStore.current()!! }
        call("setMuted", id, true)
        call("setVideoEnabled", id, true)
        call("sendDTMF", id, "12")
        // Digits add up across calls: "12" and then "#" leave the dtmf "12#".
        call("sendDTMF", id, "#")
        // setHeld sends no event, since the recorded names end with the two DTMF events, but it
        // marks the session on hold and sets the scope inactive.
        call("setHeld", id, true)
        assertEquals(listOf("onSetMutedAction", "onVideoChanged", "onDTMF", "onDTMF"), seen.map { it.first })
        assertTrue(seen[0].second.isMuted && seen[1].second.options.hasVideo && AudioRouter.isVideo)
        assertEquals("12#", seen[3].second.dtmf)
        assertTrue(SessionStore.current()!!.isOnHold)
        assertFalse(scope(UUID.fromString(id)).isActive)
    }

    @Test
    fun routeByUidIsRefusedUnlessItCanBeQueued() {
        fun refusal(uid: String) = runCatching { call("setAudioRoute", uid) }.exceptionOrNull()
        // Before any call exists, routing fails with this message whatever the uid is.
        assertEquals("Call audio is not active yet", refusal("x")!!.message)
        val id = outgoing()
        // With audio active, a uid that matches no endpoint gives an IllegalArgumentException.
        assertTrue(refusal("x") is IllegalArgumentException)
        // endpoints[1] is the speaker, in the scope's list of earpiece and then speaker.
        val speaker = scope(id).endpoints[1]
        call("setAudioRoute", speaker.identifier)
        assertEquals("speaker", AudioRouter.currentRoute()!!["type"])
        // A requester that returns false shows that a known endpoint is still refused when its
        // request can't be queued.
        AudioRouter.routeRequester = { false }
        assertEquals("Call audio route request could not be queued", refusal(speaker.identifier)!!.message)
    }

    @Test
    fun speakerOffFallsBackToSpeakerOnlyForVideo() {
        outgoing()
        call("setSpeaker", true)
        assertEquals("speaker", AudioRouter.currentRoute()!!["type"])
        // Without video, speaker off falls back to the earpiece.
        call("setSpeaker", false)
        assertEquals("earpiece", AudioRouter.currentRoute()!!["type"])
        // Once the call is marked as video, speaker off leaves the speaker on.
        call("setVideoCall", true)
        call("setSpeaker", false)
        assertEquals("speaker", AudioRouter.currentRoute()!!["type"])
    }

    @Test
    fun audioSessionStateAndPermissions() {
        outgoing()
        val app = RuntimeEnvironment.getApplication()
        var state = call("getAudioSessionState") as Map<*, *>
        assertEquals(true, state["isActive"])
        assertEquals("normal", state["mode"])
        // Robolectric grants no runtime permissions by default, so both read "denied" until
        // grantPermissions is called.
        assertEquals("denied", state["microphonePermission"])
        assertEquals(mapOf("cameraPermission" to "denied"), call("getCameraPermission"))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        state = call("getAudioSessionState") as Map<*, *>
        assertEquals("granted", state["microphonePermission"])
        assertEquals(mapOf("cameraPermission" to "granted"), call("getCameraPermission"))
        val session = SessionStore.current()
        // restoreAudioSession returns Unit and leaves the current session unchanged.
        assertEquals(Unit, call("restoreAudioSession"))
        assertEquals(session, SessionStore.current())
    }

    @Test
    fun pushTokenIsKeptAndAFailureLogged() {
        // Cleared so that the loop below waits for the token the registration stores.
        PushTokenStore.token = null
        call("registerPushToken")
        val deadline = System.currentTimeMillis() + 5000
        // Registration finishes off the test thread; polling for up to 5000 ms limits the wait
        // instead of blocking without end.
        while (PushTokenStore.token == null && System.currentTimeMillis() < deadline) Thread.sleep(10)
        assertEquals(mapOf("token" to PushTokenStore.token!!, "type" to "FCM"), call("getPushToken"))
        // Finishing a task with an exception drives the failure listener directly; its log under
        // the push tag must carry the exception's message.
        Task().addOnFailureListener(PushTokenFailureListener(22)).finish(IOException("offline"))
        assertTrue(ShadowLog.getLogsForTag("ExpoCallKitTelecom.Push").any { it.msg.contains("offline") })
    }

    @Test
    fun intentHandlerAnswersAndDeclines() {
        var id = incoming()
        // ACTION_ANSWER with a callId extra answers like answerCall; the call is then ended
        // directly before the second incoming call.
        module.intentHandler(Intent(CallKitTelecomModule.ACTION_ANSWER).putExtra("callId", id.toString()))
        assertEquals(CallState.ACTIVE, SessionStore.current()!!.state)
        CallManager.endCall(id)
        id = incoming()
        module.intentHandler(Intent(CallKitTelecomModule.ACTION_DECLINE).putExtra("callId", id.toString()))
        assertNull(SessionStore.current())
    }
}
