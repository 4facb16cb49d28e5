// Stand-in for Core-Telecom's call attributes (served only as an AAR, which Maven puts on no class path).
package androidx.core.telecom

import android.net.Uri

class CallAttributesCompat(
    val displayName: CharSequence,
    val address: Uri,
    val direction: Int,
    val callType: Int,
    val callCapabilities: Int,
) {
    companion object {
        const val DIRECTION_INCOMING = 1
        const val DIRECTION_OUTGOING = 2
        const val CALL_TYPE_AUDIO_CALL = 1
        const val CALL_TYPE_VIDEO_CALL = 2
        const val SUPPORTS_SET_INACTIVE = 2
    }
}
