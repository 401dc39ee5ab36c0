package anime.color.bynumber.sandbox.ui.myworks

import anime.color.bynumber.sandbox.base.MvpContract
import rx.Observable

interface MyWorksContract {

    interface Model {

        fun loadColorings(): Observable<List<Coloring>>
    }

    interface Presenter: MvpContract.Presenter<View2> {

        /**
         * This receives any list entry, including the promo item, not only colorings.
         */
        fun onColoringSelected(coloring: ListItem)
    }

    /**
     * The activity implements View2. Presenter callbacks go through it.
     */
    interface View2: MvpContract.View2 {

        fun showColorings(colorings: List<ListItem>)

        fun showColoring(name: String, finished: Boolean)

        fun openSubscriptions()

        fun openMarketListing(packageName: String)
    }
}
