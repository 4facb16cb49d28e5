package module

import android.app.Activity
import android.app.KeyguardManager
import android.content.Intent

import swissinvest.heypal.MainActivity

/** Once the keyguard is gone, brings the app forward for the answered call and ends the screen. */
class KeyguardDismissCallback(val activity: Activity) : KeyguardManager.KeyguardDismissCallback() {
    // A cancelled or failed unlock keeps the defaults, which do nothing: the call stays answered.
    override fun onDismissSucceeded() {
        activity.startActivity(
            Intent(activity, MainActivity::class.java)
                .setAction(CallKitTelecomModule.ACTION_ANSWER)
                .putExtra("callId", activity.intent.getStringExtra("callId"))
                .addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        )
        activity.finish()
    }
}
