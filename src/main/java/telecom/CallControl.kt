package telecom

import androidx.core.telecom.CallControlScope

/** The control of one live call: its telecom scope once the call is added. */
class CallControl(val id: Int, val flag: Byte) {
    @Volatile
    var scope: CallControlScope? = null
}
