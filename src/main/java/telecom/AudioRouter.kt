package telecom

import android.content.Context
import android.media.AudioManager

import androidx.core.telecom.CallEndpointCompat

/** Call audio as telecom reports it, and the requests that change its route. */
object AudioRouter {
    lateinit var context: Context
    val audioManager: AudioManager
        get() = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    @Volatile
    var isActive = false
    var isVideo = false
    var endpoints: List<CallEndpointCompat> = emptyList()
    var current: CallEndpointCompat? = null
    var routeRequester: ((CallEndpointCompat) -> Boolean)? = null

    fun setVideoCall(on: Boolean) {
        isVideo = on
    }

    /** The endpoint as JS sees it, or null for a type JS does not know. */
    fun endpointToMap(ep: CallEndpointCompat): Map<String, Any>? {
        val type = when (ep.type) {
            CallEndpointCompat.TYPE_EARPIECE -> "earpiece"
            CallEndpointCompat.TYPE_BLUETOOTH -> "bluetooth"
            CallEndpointCompat.TYPE_WIRED_HEADSET -> "wired"
            CallEndpointCompat.TYPE_SPEAKER -> "speaker"
            else -> return null
        }
        return mapOf("uid" to ep.identifier, "name" to ep.name, "type" to type)
    }

    fun currentRoute() = current?.let { endpointToMap(it) }

    fun availableRoutes() = endpoints.mapNotNull { endpointToMap(it) }
}
