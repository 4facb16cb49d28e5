/*
 * Starts the app. onCreate installs the splash handler that ValueAdapter yields, then creates the
 * call module. Intents that arrive while the activity lives go to that module's intent handler.
 */
package swissinvest.heypal

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import app.adapter.ValueAdapter

import module.CallKitTelecomModule

import splash.LegacySplashHandler

/** The app's start: installs the splash and creates the call module. */
class MainActivity : Activity() {
    lateinit var module: CallKitTelecomModule

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (ValueAdapter(this).value as LegacySplashHandler).install()
        // The application context is passed so the module's static holders do not keep this
        // activity alive.
        module = CallKitTelecomModule(applicationContext)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Relies on onCreate having run, since module is lateinit; an ACTION_ANSWER intent here
        // answers the call.
        module.intentHandler(intent)
    }
}
