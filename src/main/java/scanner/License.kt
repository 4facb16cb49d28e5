/*
 * A scanned driver's license: the holder's names, street address, license number, and issue and
 * birth dates, all as strings.
 */
package scanner

data class License(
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
