/*
 * Pairs a coloring's name and drawable with an optional grid of int rows.
 */
package anime.color.bynumber.sandbox.ui.myworks

import android.graphics.drawable.Drawable

data class Coloring(
    val name: String,
    var drawable: Drawable,
    var array: Array<IntArray>?
)
