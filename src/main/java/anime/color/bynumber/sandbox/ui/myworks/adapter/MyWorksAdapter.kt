/*
 * Turns a list of ListItem values into rows inflated from item_my_work for a RecyclerView, filling
 * each row according to whether the item is a coloring entry or a promo entry. setItems copies the
 * given collection and redraws every row. Each bind also re-attaches the shared click listener,
 * which reports only the clicked row's position. The caller must map that position back through
 * items, which is the same list that getItemCount and onBindViewHolder read.
 */
package anime.color.bynumber.sandbox.ui.myworks.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import anime.color.bynumber.R
import anime.color.bynumber.sandbox.ui.myworks.ListItem

class MyWorksAdapter(
        private val listener: OnItemClickListener,
        private val context: Context
) : RecyclerView.Adapter<MyWorksAdapter.MyWorkViewHolder>() {

    /**
     * Anyone can read this list to turn a clicked position into an item, but only setItems can
     * replace it, and setItems always triggers a refresh.
     */
    var items: List<ListItem> = emptyList()
        private set

    /**
     * The holder is nullable in this support-library signature, so a null holder makes this a
     * no-op. The listener is set on every bind because holders are reused across rows.
     */
    override fun onBindViewHolder(holder: MyWorkViewHolder?, position: Int) {
        holder?.setListener(listener)
        holder?.bind(items[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): MyWorkViewHolder {
        // The view is not attached to root, so it gets the parent's layout params while
        // RecyclerView still does the attaching.
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_my_work, parent, false)
        return MyWorkViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(items: Collection<ListItem>) {
        // toList copies the collection, so later changes to the caller's collection are not seen
        // until the next setItems. notifyDataSetChanged then rebinds every row without item
        // animations.
        this.items = items.toList()
        notifyDataSetChanged()
    }

    class MyWorkViewHolder(private val rootView: View) : RecyclerView.ViewHolder(rootView) {

        fun bind(item: ListItem) {
            if (item is ListItem.ColoringItem) {
                bindColoringItem(item)
            } else if (item is ListItem.PromoItem) {
                bindPromoItem(item)
            }
        }

        fun setListener(listener: OnItemClickListener) {
            rootView.setOnClickListener {
                // adapterPosition is read at click time rather than captured at bind. It is
                // NO_POSITION while the item is removed or a data change is still pending, and
                // such clicks are dropped.
                if (RecyclerView.NO_POSITION != adapterPosition) {
                    listener.onItemClick(adapterPosition)
                }
            }
        }

        private fun bindColoringItem(item: ListItem.ColoringItem) {
            rootView.findViewById<ImageView>(R.id.iv_coloring).setImageDrawable(item.drawable)
            // The match is case-sensitive: "vip_cat" shows the VIP badge, but "Vip_cat" does not.
            // The else branch must hide the badge, because a recycled holder may still show it
            // from an earlier row.
            if (item.name.startsWith("vip")) {
                rootView.findViewById<TextView>(R.id.tv_type).visibility = View.VISIBLE
                rootView.findViewById<TextView>(R.id.tv_type).text = rootView.resources.getString(R.string.coloring_type_vip)
                rootView.findViewById<TextView>(R.id.tv_type).setBackgroundResource(R.drawable.ic_coloring_type_vip)
            } else {
                rootView.findViewById<TextView>(R.id.tv_type).visibility = View.GONE
            }
        }

        private fun bindPromoItem(item: ListItem.PromoItem) {
            // Promo rows get a fixed icon and never show the type badge.
            rootView.findViewById<ImageView>(R.id.iv_coloring).setImageResource(R.drawable.ic_promo_item_icon)
            rootView.findViewById<TextView>(R.id.tv_type).visibility = View.GONE
        }
    }

    /**
     * Receives only the adapter position; the receiver resolves the item through
     * MyWorksAdapter.items.
     */
    interface OnItemClickListener {

        fun onItemClick(position: Int)
    }
}
