// Stand-in for the barcode scanner library's result (not served here): the sections a scan yields.
package vision

class BarcodeData(
    val rawValue: String? = null,
    val displayValue: String? = null,
    val format: Int = 0,
    val rawBytes: ByteArray? = null,
    val valueType: Int = 0,
    val geoPoint: GeoPoint? = null,
    val wifi: Wifi? = null,
    val email: Email? = null,
    val sms: Sms? = null,
    val contactInfo: ContactInfo? = null,
    val phone: Phone? = null,
    val calendarEvent: CalendarEvent? = null,
    val driverLicense: DriverLicense? = null,
    val urlBookmark: UrlBookmark? = null,
) {
    class GeoPoint(val lat: Double, val lng: Double)
    class Wifi(val encryptionType: Int, val ssid: String?, val password: String?)
    class Email(val address: String?, val subject: String?, val body: String?)
    class Sms(val message: String?, val phoneNumber: String?)
    class Phone(val number: String?, val type: Int)
    class PersonName(val firstName: String?, val middleName: String?, val lastName: String?)
    class ContactInfo(
        val name: PersonName?,
        val organization: String?,
        val title: String?,
        val phones: List<Phone?>?,
        val emails: List<Email?>?,
        val urls: Array<String>?,
        val addresses: List<AddressData?>?,
    )
    class DateTime(val rawValue: String?)
    class CalendarEvent(
        val summary: String?,
        val description: String?,
        val location: String?,
        val start: DateTime?,
        val end: DateTime?,
    )
    class DriverLicense(
        val firstName: String?,
        val middleName: String?,
        val lastName: String?,
        val addressStreet: String?,
        val addressCity: String?,
        val addressState: String?,
        val licenseNumber: String?,
        val issueDate: String?,
        val birthDate: String?,
    )
    class UrlBookmark(val url: String?)
}
