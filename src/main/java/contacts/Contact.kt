/*
 * A contact's name, organization and title, with its phones, emails, URLs and postal addresses as
 * lists.
 */
package contacts

import scanner.Address
import scanner.Email
import scanner.Phone

data class Contact(
    val name: PersonName?,
    val organization: String?,
    val title: String?,
    val phones: List<Phone>,
    val emails: List<Email>,
    val urls: List<String>,
    val addresses: List<Address>,
)
