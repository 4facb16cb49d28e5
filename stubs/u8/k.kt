// Stand-in for the Tasks library's immediate executor (not served here): it runs each command at once.
package u8

import java.util.concurrent.Executor

object k {
    val a = Executor { it.run() }
}
