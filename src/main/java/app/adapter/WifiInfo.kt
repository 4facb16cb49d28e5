/*
 * Holds a scanned Wi-Fi network's encryption type, SSID and password.
 */
package app.adapter

data class WifiInfo(val encryptionType: Int, val ssid: String?, val password: String?)
