/*
 * Turns Coloring records into list items for display. Each item carries the name, a grayscale copy
 * of the picture with its painted cells recolored, and the number of painted cells. In the
 * coloring array a nonzero entry is the painted color and zero means unpainted.
 */
package anime.color.bynumber.sandbox.c

import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import anime.color.bynumber.sandbox.AntialiasDrawable
import anime.color.bynumber.sandbox.ColoringApplication
import anime.color.bynumber.sandbox.ui.myworks.Coloring
import anime.color.bynumber.sandbox.ui.myworks.ListItem

class ColoringConverter(private val application: ColoringApplication) {

    fun toItem(coloring: Coloring) = ListItem.ColoringItem(coloring.name, buildGrayscaleDrawable(coloring), countPaintedRegions(coloring))

    fun toItems(collection: Collection<Coloring>):Collection<ListItem> = collection.map { toItem(it) }

    /**
     * Counts the nonzero cells across all rows, and a null array gives 0; for example,
     * [[0,5],[7,0]] gives 2.
     */
    private fun countPaintedRegions(coloring: Coloring): Int {
        var count = 0;
        coloring.array?.forEach {
            it.forEach {
                if (it != 0) {
                    count++
                }
            }
        }
        return count
    }

    private fun buildGrayscaleDrawable(coloring: Coloring): Drawable {
        // Assumes the drawable is a BitmapDrawable; any other type throws ClassCastException.
        val sourceBitmap = (coloring.drawable as BitmapDrawable).bitmap
        val grayscaleBitmap = BitmapColors.toGrayscale(sourceBitmap) //grayscale bitmap without painted regions

        // The outer index is used as x and the inner one as y, so array[x][y] colors pixel (x, y).
        // Indexes past the bitmap's size make setPixel throw.
        coloring.array?.forEachIndexed { x, ints ->
            ints.forEachIndexed { y, symbol->
                if (symbol != 0) {
                    grayscaleBitmap.setPixel(x, y, symbol)
                }
            }
        }

        val finalDrawable = BitmapDrawable(application.resources, grayscaleBitmap)

        return AntialiasDrawable(finalDrawable)
    }
}
