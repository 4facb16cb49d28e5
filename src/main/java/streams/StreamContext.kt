package streams

/** What a wrapped stream is read for. */
class StreamContext(val name: String)
