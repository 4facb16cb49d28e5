// Stand-in for the system's call service as Core-Telecom offers it (not served here): it holds each
// added call in a scope that sets it active or inactive, answers and disconnects it, and offers an
// earpiece and a speaker endpoint that a change request switches between.
package androidx.core.telecom

import java.util.UUID

class CallEndpointCompat(val name: String, val X: Int, val identifier: String = UUID.randomUUID().toString())

class CallControlScope(val attributes: R1.a_2, private val onEvent: (Any?) -> Any?) {
    val endpoints = listOf(CallEndpointCompat("Earpiece", 1), CallEndpointCompat("Speaker", 4))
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
    fun addCall(attributes: R1.a_2, onEvent: (Any?) -> Any?, setup: (CallControlScope) -> Unit) {
        setup(CallControlScope(attributes, onEvent))
    }
}
