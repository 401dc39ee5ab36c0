/*
 * Loads colorings whenever a view attaches, converts them to list items with a promo cell
 * inserted, and routes clicks. Colorings open the coloring screen, or the subscriptions screen
 * when the name contains vip. The promo cell logs an analytics event and opens a store listing.
 */
package anime.color.bynumber.sandbox.ui.myworks

import anime.color.bynumber.sandbox.base.BasePresenter
import anime.color.bynumber.sandbox.c.ColoringConverter
import anime.color.bynumber.sandbox.c.compose
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent
import rx.lang.kotlin.subscribeBy

class MyWorksPresenter(
    private val model: MyWorksContract.Model,
    val mapper: ColoringConverter
) : BasePresenter<MyWorksContract.View>(), MyWorksContract.Presenter {

    /**
     * Holds the latest successful load, and clicks are matched back against it by name.
     */
    private lateinit var colorings: List<Coloring>

    override fun attach(view: MyWorksContract.View) {
        super.attach(view)

        // Reloads on every attach, so a reattached view gets a fresh list.
        fetchColorings()
    }

    private fun fetchColorings() {
        model.loadColorings()
            .compose()
            .subscribeBy({ colorings ->
                this.colorings = colorings
                val items = mapper.toItems(colorings).toMutableList()
                // The promo item takes the third slot of the list, or the end of a shorter one
                items.add(minOf(2, items.size), ListItem.PromoItem())
                // The view is null while detached, and the result is then dropped.
                view?.showColorings(items)
            }, { it.printStackTrace() })
    }

    override fun onColoringSelected(coloring: ListItem) {
        when (coloring) {
            is ListItem.ColoringItem -> onColoringItemClicked(coloring)
            is ListItem.PromoItem -> onPromoItemClicked(coloring)
        }
    }

    private fun onColoringItemClicked(coloring: ListItem.ColoringItem) {
        // The first coloring with a matching name wins, and if none matches the click is ignored.
        val clickedColoring = colorings
            .firstOrNull { it.name == coloring.name }
            ?: return
        if (coloring.name.contains("vip")) {
            view?.openSubscriptions()
        } else {
            // A non-null array is passed as the finished flag.
            view?.showColoring(clickedColoring.name, clickedColoring.array != null)
        }
    }

    private fun onPromoItemClicked(promo: ListItem.PromoItem) {
        Answers.getInstance().logCustom(CustomEvent("promo_item_clicked"))
        view?.openMarketListing("monster.moemon.girl.colorbynumber")
    }
}
