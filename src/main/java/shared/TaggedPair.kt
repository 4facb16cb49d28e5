package shared

/** A message and a phone number; [kind] 1 is an SMS. */
data class TaggedPair(val kind: Int, val message: String?, val phone: String?)
