package com.facebook.react.devsupport

/** A person's name; [id] 14 marks a contact's name. */
data class x_2(val id: Int, val first: String?, val middle: String?, val last: String?)
