package splash

import android.app.Activity

/** On API 31 and later the platform shows the splash; it is removed once the app can draw. */
class ModernSplashHandler(activity: Activity) : LegacySplashHandler(activity) {
    override fun install() {
        activity.splashScreen.setOnExitAnimationListener { it.remove() }
    }
}
