package imaging

import java.nio.ByteBuffer

/** One plane of an image. */
interface PlaneSource {
    fun getRowStride2(): Int
    fun getBuffer2(): ByteBuffer?
    fun getPixelStride2(): Int
}
