/*
 * Binds a list of colours to square, numbered swatches in a RecyclerView and keeps track of one
 * selected position. A click or a call to selectColor stores that position, rebinds every swatch
 * so that only the selected one gets the thick frame, and reports the colour to the registered
 * listener.
 */
package anime.color.bynumber.sandbox.view

import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView

/**
 * Palette swatches. Each position is its colour number; position 0 is transparent and not shown.
 */
class ColorsAdapter(val items: ArrayList<Int>) : RecyclerView.Adapter<ColorsAdapter.SwatchHolder>() {

    private var listener: ColorSelectListener? = null

    /**
     * Position of the framed swatch; it starts at 0, the hidden transparent entry.
     */
    private var selected = 0

    fun setOnColorSelectListener(listener: ColorSelectListener) {
        this.listener = listener
    }

    /**
     * Selects the swatch of colour number [index] and reports its colour.
     */
    fun selectColor(index: Int) {
        selected = index
        // A full rebind is needed because two swatches change their frame: the old selection and
        // the new one.
        notifyDataSetChanged()
        listener?.onColorSelected(items[index])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwatchHolder {
        // Converts 48 dp to pixels; at density 2 each swatch is 96 px square.
        val size = (48 * parent.resources.displayMetrics.density).toInt()
        val view = TextView(parent.context)
        view.layoutParams = RecyclerView.LayoutParams(size, size)
        view.gravity = Gravity.CENTER
        return SwatchHolder(view)
    }

    override fun onBindViewHolder(holder: SwatchHolder, position: Int) {
        val color = items[position]
        val view = holder.itemView as TextView
        // A width of zero collapses position 0, so only the numbered colours take up space; every
        // other swatch stays square by copying its height.
        view.layoutParams.width = if (position == 0) 0 else view.layoutParams.height
        view.text = position.toString()
        // Dark numbers on light colours, light numbers on dark ones.
        val light = Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114 > 128000
        view.setTextColor(if (light) Color.BLACK else Color.WHITE)
        val swatch = GradientDrawable()
        swatch.setColor(color)
        // The selected swatch gets a thick frame.
        swatch.setStroke(if (position == selected) 8 else 1, Color.DKGRAY)
        view.background = swatch
        // adapterPosition is read when the click happens, not when the swatch is bound, so the
        // click still selects the right swatch after the items are rebound.
        view.setOnClickListener { selectColor(holder.adapterPosition) }
    }

    override fun getItemCount() = items.size

    class SwatchHolder(view: TextView) : RecyclerView.ViewHolder(view)

    interface ColorSelectListener {

        fun onColorSelected(color: Int)
    }
}
