/*
 * Builds the incoming call screen in code: a placeholder avatar, the caller's name, then an Answer
 * and a Decline button, each wired to a CallButtonListener with the call id and its index. The
 * screen is shown first. If an avatar URL was passed, the image is then fetched on a background
 * thread and swapped in on the UI thread. CallManager.reportIncomingCall starts this activity with
 * the callId, displayName and avatarUrl extras.
 */
package expo.modules.callkittelecom

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.OvalShape
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import java.util.UUID

import kotlin.concurrent.thread

import module.AvatarLoader
import module.CallButtonListener

/** The incoming call screen, shown over the lock screen: caller, avatar, Answer and Decline. */
class IncomingCallActivity : Activity() {
    var isAnswering = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing or malformed callId extra makes UUID.fromString throw, so the screen cannot
        // open without one.
        val callId = UUID.fromString(intent.getStringExtra("callId"))
        val avatar = ImageView(this)
        // A grey circle stands in until the avatar arrives, or when there is none.
        avatar.setImageDrawable(ShapeDrawable(OvalShape()).apply {
            paint.color = Color.GRAY
            intrinsicWidth = 240
            intrinsicHeight = 240
        })
        val name = TextView(this)
        name.text = intent.getStringExtra("displayName") ?: "Unknown"
        name.textSize = 28f
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.addView(avatar)
        layout.addView(name)
        val buttons = listOf("Answer" to 0xFF2E7D32.toInt(), "Decline" to 0xFFC62828.toInt())
        // withIndex numbers the buttons 0 for Answer and 1 for Decline, and that index is what
        // CallButtonListener receives.
        for ((id, button) in buttons.withIndex()) {
            val (label, color) = button
            val view = Button(this)
            view.text = label
            view.setTextColor(Color.WHITE)
            // Pressed, the button turns dark grey.
            view.background = StateListDrawable().apply {
                addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(Color.DKGRAY))
                addState(intArrayOf(), ColorDrawable(color))
            }
            // Both listeners share this activity and call id, so they act on the same call.
            view.setOnClickListener(CallButtonListener(this, callId, id))
            layout.addView(view)
        }
        setContentView(layout)
        // With no avatarUrl extra the method returns here and the grey circle stays.
        val url = intent.getStringExtra("avatarUrl") ?: return
        // Loading runs off the main thread; a null result leaves the placeholder, and a drawable
        // is applied only through runOnUiThread, since views belong to the UI thread.
        thread { AvatarLoader(url, this).loadAvatar()?.let { runOnUiThread { avatar.setImageDrawable(it) } } }
    }
}
