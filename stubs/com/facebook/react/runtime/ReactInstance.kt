// Stand-in for React Native's ReactInstance (the JS engine is not rebuilt here): it records the
// bundle's source URL in its context and reads and keeps the script; it runs no JS.
package com.facebook.react.runtime

import android.content.res.AssetManager

import java.io.File
import java.util.concurrent.atomic.AtomicReference

class ReactInstance {
    val reactContext = ReactContext()
    var script: String? = null

    class ReactContext {
        val sourceURL = AtomicReference<String>()
    }

    companion object {
        fun loadJSBundleFromAssets(instance: ReactInstance, assets: AssetManager, url: String) {
            instance.script = assets.open(url.removePrefix("assets://")).reader().use { it.readText() }
        }

        fun loadJSBundleFromFile(instance: ReactInstance, file: String, url: String) {
            instance.script = File(file).readText()
        }
    }
}
