// Stand-in for Core-Telecom's call attributes (not served here).
package R1

import android.net.Uri

class a_2(
    val displayName: CharSequence,
    val address: Uri,
    val direction: Int,
    val callType: Int,
    val capabilities: Int,
)
