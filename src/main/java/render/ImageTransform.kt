package render

import android.graphics.Bitmap

/**
 * Declares one step that turns a source Bitmap into a resized Bitmap.
 */
interface ImageTransform {
    fun resize(source: Bitmap): Bitmap
}
