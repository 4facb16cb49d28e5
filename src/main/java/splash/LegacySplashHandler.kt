package splash

import android.app.Activity
import android.graphics.drawable.ColorDrawable

/** Shows a plain splash as the window's background until the first frame is drawn. */
open class LegacySplashHandler(val activity: Activity) {
    open fun install() {
        val window = activity.window
        window.setBackgroundDrawable(ColorDrawable(0xFF1565C0.toInt()))
        window.decorView.post { window.setBackgroundDrawable(null) }
    }
}
