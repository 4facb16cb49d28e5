package util

/** The last push token that the push service gave. */
object PushTokenStore {
    @Volatile
    var token: String? = null
}
