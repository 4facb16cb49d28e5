/*
 * Fetches an image over HTTP with five-second connect and read timeouts, decodes it with
 * BitmapFactory, and wraps it in a circular RoundedBitmapDrawable built against the activity's
 * resources. Any exception, or data that does not decode, gives null, so callers must cope with a
 * missing avatar.
 */
package module

import android.graphics.BitmapFactory
import android.util.Log

import androidx.core.graphics.drawable.RoundedBitmapDrawable

import expo.modules.callkittelecom.IncomingCallActivity

import java.net.HttpURLConnection
import java.net.URL

import util.DebugLog

/** Downloads the avatar at [url] and turns it into a circular drawable. */
class AvatarLoader(val url: String, val activity: IncomingCallActivity) {
    fun loadAvatar(): RoundedBitmapDrawable? {
        return try {
            val urlConnection = URL(url).openConnection() as HttpURLConnection
            urlConnection.connectTimeout = 5000
            urlConnection.readTimeout = 5000
            // The connection is disconnected in the finally block even when reading or decoding
            // throws; the outer catch then turns that failure into null.
            val bitmap = try {
                urlConnection.inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                urlConnection.disconnect()
            }
            // BitmapFactory.decodeStream returns null when the bytes are not a decodable image,
            // which leads to no avatar rather than an exception.
            if (bitmap != null) {
                val roundedDrawable = RoundedBitmapDrawable(activity.resources, bitmap)

                roundedDrawable.isCircular = true
                roundedDrawable.applyGravity = true
                // The radius is half the bitmap's smaller side, for example 200 and 120 give 60.
                roundedDrawable.cornerRadius = Math.min(roundedDrawable.bitmapWidth, roundedDrawable.bitmapHeight) / 2
                roundedDrawable.paint.shader = roundedDrawable.shader
                roundedDrawable.invalidateSelf()
                roundedDrawable
            } else {
                null
            }
        } catch (e: Exception) {
            // Failures are only logged when DebugLog is enabled; otherwise they are silently
            // swallowed.
            if (DebugLog.enabled) {
                Log.d(
                    "ExpoCallKitTelecom.IncomingCallActivity",
                    "Avatar load failed: ${e.message}"
                )
            }
            null
        }
    }
}
