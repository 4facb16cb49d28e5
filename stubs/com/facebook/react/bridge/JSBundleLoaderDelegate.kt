// Stand-in for React Native's bundle loader delegate (not served here).
package com.facebook.react.bridge

import android.content.res.AssetManager

interface JSBundleLoaderDelegate {
    fun loadScriptFromAssets(assets: AssetManager, sourceURL: String, value: Boolean)
    fun loadScriptFromFile(fileName: String, sourceURL: String, value: Boolean)
    fun loadSplitBundleFromFile(fileName: String, sourceURL: String)
    fun setSourceURLs(deviceURL: String, remoteURL: String)
}
