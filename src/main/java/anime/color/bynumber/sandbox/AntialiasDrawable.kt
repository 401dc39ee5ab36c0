package anime.color.bynumber.sandbox

import android.annotation.SuppressLint
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PaintFlagsDrawFilter
import android.graphics.drawable.Drawable
import android.support.v7.graphics.drawable.DrawableWrapper

class AntialiasDrawable(drawable: Drawable) : DrawableWrapper(drawable) {

    /**
     * Clears bitmap filtering and sets no flags, so scaled-up pixel art keeps sharp cells. A
     * BitmapDrawable filters by default, so this wrapper only changes what it clears.
     */
    private val paintFilter = PaintFlagsDrawFilter(Paint.FILTER_BITMAP_FLAG, 0)

    @SuppressLint("RestrictedApi")
    override fun draw(canvas: Canvas) {
        // The caller's filter is put back after drawing, so the change never leaks past this
        // drawable.
        val filter = canvas.drawFilter
        canvas.drawFilter = paintFilter
        super.draw(canvas)
        canvas.drawFilter = filter
    }
}
