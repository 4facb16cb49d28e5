/*
 * Exposes one scanned barcode to the app: its position, raw and display text, format and raw
 * bytes, then one getter for each kind of structured content, each returning the app's own type.
 */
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
    /**
     * Both the array and each corner in it may be null.
     */
    fun getCorners(): Array<out Point?>?
    fun getBounds(): Rect?
    fun getRawValue(): String?
    fun getDisplayValue(): String?
    fun getFormat(): Int
    /**
     * The barcode's raw bytes, or null.
     */
    fun getData(): ByteArray?
    fun getValueType(): Int
    /**
     * Each getter from here on returns its kind of content or null, converted into types such as
     * WifiInfo, Contact and TaggedPair.
     */
    fun getGeoPoint(): GeoPoint?
    fun getWifi(): WifiInfo?
    fun getEmail(): Email?
    fun getSms(): TaggedPair?
    fun getContactInfo(): Contact?
    fun getPhone(): Phone?
    fun getCalendarEvent(): CalendarEvent?
    fun getDriverLicense(): License?
    fun getUrlBookmark(): Bookmark?
}
