/*
 * Holds a coloring's name together with its nullable grid of int rows.
 */
package anime.color.bynumber.sandbox.ui.myworks

data class ProcessColoring(
    var name: String,
    var array: Array<IntArray>?
)
