// Stand-in for androidx's rounded bitmap drawable (not served here): it draws the bitmap through the
// shader e, with corners of radius g.
package J1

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

class c_2(val res: Resources, val bitmap: Bitmap) : Drawable() {
    val d = Paint(Paint.ANTI_ALIAS_FLAG)
    val e = BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
    var g = 0
    var j = false
    var k = false
    val l = bitmap.height
    val m = bitmap.width

    override fun draw(canvas: Canvas) {
        canvas.drawRoundRect(RectF(bounds), g.toFloat(), g.toFloat(), d)
    }

    override fun setAlpha(alpha: Int) {
        d.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        d.colorFilter = colorFilter
    }

    @Deprecated("Deprecated in Drawable")
    override fun getOpacity() = PixelFormat.TRANSLUCENT

    override fun getIntrinsicWidth() = m

    override fun getIntrinsicHeight() = l
}
