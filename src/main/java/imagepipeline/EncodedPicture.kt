package imagepipeline

import references.RefHandle

/** An encoded picture over its counted bytes; it holds them until closed. */
class EncodedPicture(val bytesRef: RefHandle) {
    var attached = true

    /** Lets go of the cache that held it. */
    fun detach() {
        attached = false
    }

    fun close() = bytesRef.close()

    companion object {
        fun isValid(picture: EncodedPicture) = picture.bytesRef.isValid

        fun cloneOrNull(picture: EncodedPicture) = RefHandle.cloneOrNull(picture.bytesRef)?.let { EncodedPicture(it) }
    }
}
