package events

import module.CallKitTelecomModule

/** Delivers the module's events to the JS side. */
object EventEmitter {
    var module: CallKitTelecomModule? = null

    fun emit(name: String, body: Map<String, Any?>) {
        module?.listener?.invoke(name, body)
    }
}
