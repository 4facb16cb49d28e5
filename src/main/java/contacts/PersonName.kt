package contacts

/** A person's name; [id] 14 marks a contact's name. */
data class PersonName(val id: Int, val first: String?, val middle: String?, val last: String?)
