/*
 * Runs the app under Robolectric. Setup builds MainActivity to get the call module and records the
 * names of the events it emits. Tests report incoming calls through the module's
 * reportIncomingCall function, then drive the started IncomingCallActivity by its views. Cleanup
 * ends any session left over, because SessionStore and CallManager are process-wide objects that
 * would otherwise carry a call into the next test.
 */
import android.app.KeyguardManager
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.os.Build
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.drawable.RoundedBitmapDrawable

import app.adapter.ValueAdapter

import com.sun.net.httpserver.HttpServer

import expo.modules.callkittelecom.IncomingCallActivity

import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.UUID

import javax.imageio.ImageIO

import model.CallState

import module.AvatarLoader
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
import org.robolectric.shadows.ShadowKeyguardManager
import org.robolectric.util.ReflectionHelpers

import session.SessionStore

import splash.LegacySplashHandler
import splash.ModernSplashHandler

import swissinvest.heypal.MainActivity

import telecom.CallManager

/** The app's start and the incoming call screen, as Android starts them. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    lateinit var module: CallKitTelecomModule
    val events = mutableListOf<String>()

    @Before
    fun start() {
        // Building the activity runs onCreate, which creates the module and points EventEmitter at
        // it.
        module = Robolectric.buildActivity(MainActivity::class.java).setup().get().module
        // Keeps only event names, in order, so tests compare them as lists.
        module.listener = { name, _ -> events += name }
    }

    @After
    fun end() {
        // Ending through CallManager also drops the telecom handle, not just the session.
        SessionStore.current()?.let { CallManager.endCall(it.id) }
    }

    fun incoming(avatarUrl: String): IncomingCallActivity {
        val id = UUID.randomUUID().toString()
        // Module functions take their arguments as an array; here it holds one map with the id,
        // display name and avatar URL.
        module.functions.getValue("reportIncomingCall")(arrayOf(mapOf("id" to id, "displayName" to "Bea", "avatarUrl" to avatarUrl)))
        // The module starts the incoming screen itself; the intent it started is taken back and
        // used to build that activity.
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        return Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup().get()
    }

    /**
     * Children follow the order onCreate adds them: 0 avatar, 1 name, 2 Answer, 3 Decline.
     */
    fun IncomingCallActivity.view(index: Int) = (findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup).getChildAt(index)

    @Test
    fun startPicksTheSplashAndHandsNewIntentsToTheModule() {
        // A second MainActivity creates a second module, which EventEmitter now points at.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        assertTrue(ValueAdapter(controller.get()).value is ModernSplashHandler)
        val id = UUID.randomUUID().toString()
        controller.get().module.functions.getValue("reportIncomingCall")(arrayOf(mapOf("id" to id)))
        // Answers through onNewIntent, the path an ACTION_ANSWER intent takes back into the app.
        controller.newIntent(Intent(CallKitTelecomModule.ACTION_ANSWER).putExtra("callId", id))
        assertEquals(CallState.ACTIVE, SessionStore.current()!!.state)
    }

    @Test
    fun belowApi31TheLegacySplashIsInstalled() {
        val sdk = Build.VERSION.SDK_INT
        // Forces the reported API level to 30; finally restores it, because the static field is
        // shared by later tests.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 30)
        try {
            val activity = Robolectric.buildActivity(MainActivity::class.java).create().get()
            assertEquals(LegacySplashHandler::class, ValueAdapter(activity).value!!::class)
            // Only create() runs, and the check reads the background colour the legacy handler set
            // on the window.
            assertEquals(0xFF1565C0.toInt(), (activity.window.decorView.background as ColorDrawable).color)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        }
    }

    @Test
    fun screenShowsTheCallerAndThenTheRoundedAvatar() {
        // Serves a 40 by 20 PNG from a local server; port 0 lets the system pick a free one.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", it) }
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/a.png") { it.sendResponseHeaders(200, png.size().toLong()); it.responseBody.use { out -> png.writeTo(out) } }
        server.start()
        try {
            val activity = incoming("http://127.0.0.1:${server.address.port}/a.png")
            assertEquals("Bea", (activity.view(1) as TextView).text)
            val avatar = activity.view(0) as ImageView
            val deadline = System.currentTimeMillis() + 5000
            // The avatar arrives from a background thread through the main looper, so the loop
            // idles the looper until the rounded drawable shows or five seconds pass.
            while (avatar.drawable !is RoundedBitmapDrawable && System.currentTimeMillis() < deadline) {
                Thread.sleep(10)
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertEquals(10, (avatar.drawable as RoundedBitmapDrawable).cornerRadius)
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun avatarThatFailsToLoadLeavesThePlaceholder() {
        // Nothing is expected to answer on port 1, so loading yields null and the grey circle
        // stays.
        val activity = incoming("http://127.0.0.1:1/a.png")
        assertNull(AvatarLoader("http://127.0.0.1:1/a.png", activity).loadAvatar())
        assertTrue((activity.view(0) as ImageView).drawable is ShapeDrawable)
    }

    /**
     * Clicks Answer while the keyguard is locked, so the screen stays up until the keyguard is
     * dismissed.
     */
    fun answerWhileLocked(): Pair<IncomingCallActivity, ShadowKeyguardManager> {
        val activity = incoming("")
        val keyguard = shadowOf(activity.getSystemService(KeyguardManager::class.java))
        keyguard.setKeyguardLocked(true)
        activity.view(2).performClick()
        return activity to keyguard
    }

    @Test
    fun answerOnceThenBringTheAppForwardWhenUnlocked() {
        val (activity, keyguard) = answerWhileLocked()
        // A second click must not answer again, so only one onAnswerCallAction is recorded.
        activity.view(2).performClick()
        assertEquals(listOf("onAnswerCallAction"), events)
        assertFalse(activity.isFinishing)
        // Unlocking lets the dismiss succeed, which starts MainActivity with ACTION_ANSWER and
        // finishes the screen.
        keyguard.setKeyguardLocked(false)
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertEquals(CallKitTelecomModule.ACTION_ANSWER, next.action)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancelledUnlockLeavesTheCallAnswered() {
        val (activity, keyguard) = answerWhileLocked()
        // Staying locked cancels the pending dismiss, and the call stays ACTIVE with the screen
        // still up.
        keyguard.setKeyguardLocked(true)
        assertEquals(CallState.ACTIVE, SessionStore.current()!!.state)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun declineEndsTheCallAndTheScreen() {
        val activity = incoming("")
        // Decline at index 3 ends the session, emits onEndCallAction and finishes the screen.
        activity.view(3).performClick()
        assertNull(SessionStore.current())
        assertEquals(listOf("onEndCallAction"), events)
        assertTrue(activity.isFinishing)
    }
}
