/*
 * Handles taps on the incoming call screen's answer and decline buttons. Answering sets the
 * activity's isAnswering flag before calling CallManager, so repeated taps are ignored, and then
 * asks the system to dismiss the keyguard, with KeyguardDismissCallback receiving the outcome.
 * Declining has no such guard: it declines the call through CallManager and closes the activity.
 */
package module

import android.app.KeyguardManager
import android.content.Context
import android.util.Log
import android.view.View

import expo.modules.callkittelecom.IncomingCallActivity

import java.util.UUID

import telecom.CallManager

import util.DebugLog

/** Answer (id 0) or decline (any other id) button of the incoming call screen. */
class CallButtonListener(
    val activity: IncomingCallActivity,
    val callId: UUID,
    val id: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (id) {
            // The flag is set before answering and never cleared here, so only the first answer
            // tap has any effect.
            0 -> if (!activity.isAnswering) {
                activity.isAnswering = true
                if (DebugLog.enabled) {
                    Log.d(
                        "ExpoCallKitTelecom.IncomingCallActivity",
                        "Answer tapped - callId: $callId"
                    )
                }

                CallManager.answerCall(callId)

                val km = activity.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
                // The keyguard dismissal is requested only after the call has been answered.
                km.requestDismissKeyguard(activity, KeyguardDismissCallback(activity))
            }

            else -> {
                if (DebugLog.enabled) {
                    Log.d(
                        "ExpoCallKitTelecom.IncomingCallActivity",
                        "Decline tapped - callId: $callId"
                    )
                }
                CallManager.declineCall(callId)
                // The activity closes immediately after the decline request.
                activity.finish()
            }
        }
    }
}
