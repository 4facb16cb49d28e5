package ia

import java.util.Collections

object a_2 {
    /** A map of the one entry [key] to [value]. */
    fun n(key: Any?, value: Any?): Map<Any?, Any?> = Collections.singletonMap(key, value)
}
