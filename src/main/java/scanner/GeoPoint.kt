/*
 * A scanned geographic point, latitude and longitude as doubles.
 */
package scanner

data class GeoPoint(val lat: Double, val lng: Double)
