/*
 * Runs one whole outgoing call on a Robolectric-built MainActivity and prints each step: the
 * module's function count, every event the module sends, and each function's name with its result.
 * The call is started and its job joined, then the call is muted, put on speaker, queried and
 * ended. The last getCall shows what is left after the end.
 */
import java.util.UUID

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

import swissinvest.heypal.MainActivity

import telecom.CallManager

/** The start: Android's part on Robolectric, then the JS side's calls. Run by README's command. */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val module = Robolectric.buildActivity(MainActivity::class.java).setup().get().module
        println("MainActivity resumed; call module made with ${module.functions.size} functions")
        module.listener = { name, body -> println("  event $name $body") }
        fun call(name: String, vararg args: Any?): Any? {
            val result = module.functions.getValue(name)(args)
            println("$name -> $result")
            return result
        }
        val member = mapOf("id" to "ann", "displayName" to "Ann", "phoneNumber" to "+41440000000")
        val id = call("startOutgoingCall", member, mapOf("hasVideo" to false)) as String
        // Joining waits for the call's setup, which the calls after it depend on.
        CallManager.calls.getValue(UUID.fromString(id)).job.join()
        call("getCurrentSession")
        call("setMuted", id, true)
        call("setSpeaker", true)
        call("getAudioSessionState")
        call("endCall", id)
        call("getCall", id)
    }
}
