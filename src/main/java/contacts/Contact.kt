package contacts

import com.facebook.react.devsupport.x_2

import scanner.Address
import scanner.Email
import scanner.Phone

data class Contact(
    val name: x_2?,
    val organization: String?,
    val title: String?,
    val phones: List<Phone>,
    val emails: List<Email>,
    val urls: List<String>,
    val addresses: List<Address>,
)
