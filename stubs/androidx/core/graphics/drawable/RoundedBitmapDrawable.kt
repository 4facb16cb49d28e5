// Stand-in for androidx core's rounded bitmap drawable (served only as an AAR, which Maven puts on no class path): it
// draws the bitmap through the shader, with corners of cornerRadius.
package androidx.core.graphics.drawable

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.drawable.Drawable

class RoundedBitmapDrawable(val res: Resources, val bitmap: Bitmap) : Drawable() {
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    val shader = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    var cornerRadius = 0
    var applyGravity = false
    var isCircular = false
    val bitmapHeight = bitmap.height
    val bitmapWidth = bitmap.width

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(RectF(bounds), cornerRadius.toFloat(), cornerRadius.toFloat(), paint)
    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth() = bitmapWidth

    override fun getIntrinsicHeight() = bitmapHeight
}
