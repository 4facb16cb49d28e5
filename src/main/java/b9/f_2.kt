package b9

import android.util.Log

import com.google.android.gms.tasks.OnFailureListener

/** Task failure listener; [id] 22 logs a failed push token fetch. */
class f_2(val id: Int) : OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.w("ExpoCallKitTelecom.Push", "Fetching the push token failed: ${e.message}")
    }
}
