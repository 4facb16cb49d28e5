package telecom

/** A live call: the [job] that adds it to telecom and its [control]. */
data class CallHandle(val job: Thread, val control: CallControl)
