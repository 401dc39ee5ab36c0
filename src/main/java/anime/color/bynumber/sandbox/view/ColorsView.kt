/*
 * A RecyclerView fixed to a single horizontal row, not reversed, so the swatches its adapter
 * supplies scroll sideways.
 */
package anime.color.bynumber.sandbox.view

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

/**
 * The palette: a horizontal list of the colours of a coloring.
 */
class ColorsView(context: Context) : RecyclerView(context) {

    init {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }
}
