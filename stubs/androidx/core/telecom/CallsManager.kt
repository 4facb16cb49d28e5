// Stand-in for the system's call service as Core-Telecom offers it (not served here): it holds each
// added call in a scope that sets it active or inactive, answers and disconnects it, and offers an
// earpiece and a speaker endpoint that a change request switches between.
package androidx.core.telecom

import java.util.UUID

class CallEndpointCompat(val name: String, val type: Int, val identifier: String = UUID.randomUUID().toString()) {
    companion object {
        const val TYPE_EARPIECE = 1
        const val TYPE_BLUETOOTH = 2
        const val TYPE_WIRED_HEADSET = 3
        const val TYPE_SPEAKER = 4
    }
}

class CallControlScope(val attributes: CallAttributesCompat, private val onEvent: (Any?) -> Any?) {
    val endpoints = listOf(
        CallEndpointCompat("Earpiece", CallEndpointCompat.TYPE_EARPIECE),
        CallEndpointCompat("Speaker", CallEndpointCompat.TYPE_SPEAKER),
    )
    var endpoint = endpoints[0]
    var isActive = false
    var answeredAs = 0
    var disconnectCause: Int? = null

    fun setActive(): Boolean {
        isActive = disconnectCause == null
        return isActive
    }

    fun setInactive(): Boolean {
        isActive = false
        return disconnectCause == null
    }

    fun answer(callType: Int): Boolean {
        answeredAs = callType
        return setActive()
    }

    /** Ends the call once and tells its events callback, as the system does. */
    fun disconnect(cause: Int): Boolean {
        if (disconnectCause != null) return false
        disconnectCause = cause
        isActive = false
        onEvent(this)
        return true
    }

    fun requestEndpointChange(endpoint: CallEndpointCompat): Boolean {
        if (endpoint !in endpoints || disconnectCause != null) return false
        this.endpoint = endpoint
        onEvent(endpoint)
        return true
    }
}

object CallsManager {
    fun addCall(attributes: CallAttributesCompat, onEvent: (Any?) -> Any?, setup: (CallControlScope) -> Unit) {
        setup(CallControlScope(attributes, onEvent))
    }
}
