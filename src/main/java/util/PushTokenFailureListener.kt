package util

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

/** Task failure listener; [id] 22 logs a failed push token fetch. */
class PushTokenFailureListener(val id: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("ExpoCallKitTelecom.Push", "Fetching the push token failed: ${e.message}")
    }
}
