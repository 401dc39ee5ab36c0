/*
 * Defines the MVP roles for the works screen: the Model supplies colorings as an Rx Observable,
 * the Presenter receives clicked list items, and the View shows the list or opens the next screen.
 */
package anime.color.bynumber.sandbox.ui.myworks

import anime.color.bynumber.sandbox.base.MvpContract
import rx.Observable

interface MyWorksContract {

    interface Model {

        fun loadColorings(): Observable<List<Coloring>>
    }

    interface Presenter: MvpContract.Presenter<View> {

        fun onColoringSelected(coloring: ListItem)
    }

    /**
     * The activity implements View. Presenter callbacks go through it.
     */
    interface View: MvpContract.View {

        fun showColorings(colorings: List<ListItem>)

        fun showColoring(name: String, finished: Boolean)

        fun openSubscriptions()

        fun openMarketListing(packageName: String)
    }
}
