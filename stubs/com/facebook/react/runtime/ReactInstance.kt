// Stand-in for React Native's ReactInstance (the JS engine is not rebuilt here): it records the
// bundle's source URL in a.X and reads and keeps the script; it runs no JS.
package com.facebook.react.runtime

import android.content.res.AssetManager

import java.io.File
import java.util.concurrent.atomic.AtomicReference

class ReactInstance {
    val a = Bundle()
    var script: String? = null

    class Bundle {
        val X = AtomicReference<String>()
    }

    companion object {
        fun b(instance: ReactInstance, assets: AssetManager, url: String) {
            instance.script = assets.open(url.removePrefix("assets://")).reader().use { it.readText() }
        }

        fun c(instance: ReactInstance, file: String, url: String) {
            instance.script = File(file).readText()
        }
    }
}
