/*
 * Converts a bitmap into a grey copy that keeps each pixel's alpha, or into a table of its pixel
 * colours indexed [x][y]. Both only read the source bitmap and leave it unchanged.
 */
package anime.color.bynumber.sandbox.c

import android.graphics.Bitmap
import android.graphics.Color

object BitmapColors {

    /**
     * Returns a new, mutable copy in grey: each pixel's luminance, with its alpha kept.
     */
    fun toGrayscale(bitmap: Bitmap): Bitmap {
        // Working on a mutable ARGB_8888 copy leaves the caller's bitmap as it was and lets
        // setPixels write the result back.
        val result = bitmap.copy(Bitmap.Config.ARGB_8888, true)
        val pixels = IntArray(result.width * result.height)
        result.getPixels(pixels, 0, result.width, 0, 0, result.width, result.height)
        for (i in pixels.indices) {
            val c = pixels[i]
            // The weights sum to 1000, so grey stays within 0..255; pure red (255,0,0) gives 76245
            // / 1000 = 76.
            val grey = (Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000
            pixels[i] = Color.argb(Color.alpha(c), grey, grey, grey)
        }
        result.setPixels(pixels, 0, result.width, 0, 0, result.width, result.height)
        return result
    }

    /**
     * Each cell's own colour, indexed as [x][y].
     */
    fun extractColors(bitmap: Bitmap): Array<IntArray> =
            Array(bitmap.width) { x -> IntArray(bitmap.height) { y -> bitmap.getPixel(x, y) } }
}
