package scanning

import android.graphics.Point
import android.graphics.Rect

import app.adapter.WifiInfo

import contacts.Contact

import events.CalendarEvent

import scanner.Bookmark
import scanner.Email
import scanner.GeoPoint
import scanner.License
import scanner.Phone

import shared.TaggedPair

/** A scanned barcode, each section in the app's own type. */
interface BarcodeSource {
    fun getCorners(): Array<out Point?>?
    fun getBounds(): Rect?
    fun getLabel(): String?
    fun getVersion(): String?
    fun getFormat(): Int
    fun getData(): ByteArray?
    fun getRotation(): Int
    fun getSizeInfo(): GeoPoint?
    fun getRange(): WifiInfo?
    fun getPairInfo(): Email?
    fun getSourceInfo(): TaggedPair?
    fun getMetadata(): Contact?
    fun getTimeInfo(): Phone?
    fun getRequestInfo(): CalendarEvent?
    fun getDetails(): License?
    fun getFrameInfo(): Bookmark?
}
