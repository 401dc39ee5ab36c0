/*
 * Models the two kinds of cells in the works grid: a coloring with its name, picture and progress
 * percent, and a promo cell. Because the class is sealed, a when over ListItem can cover both
 * cases without an else branch.
 */
package anime.color.bynumber.sandbox.ui.myworks

import android.graphics.drawable.Drawable

sealed class ListItem {

    class ColoringItem(
        var name: String,
        var drawable: Drawable,
        var percent: Int
    ): ListItem() {

        /**
         * Equal when name, drawable and percent all match, and hashCode mixes the same three
         * fields, so equal items always hash alike.
         */
        override operator fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other is ColoringItem)
                return name == other.name
                        && drawable == other.drawable
                        && percent == other.percent
            return false
        }

        override fun hashCode(): Int {
            var result = name.hashCode()
            result = 31 * result + drawable.hashCode()
            result = 31 * result + percent
            return result
        }

        override fun toString(): String {
            return "ColoringItemVo(name=$name, drawable=$drawable, percent=$percent)"
        }
    }

    class PromoItem: ListItem()
}
