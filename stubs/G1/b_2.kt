// Stand-in for androidx core's permission check (not served here).
package G1

import android.content.Context
import android.os.Process

object b_2 {
    fun a(context: Context, permission: String): Int =
        context.checkPermission(permission, Process.myPid(), Process.myUid())
}
