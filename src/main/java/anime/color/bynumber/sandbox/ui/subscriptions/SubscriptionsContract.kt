/*
 * Sets out the two sides of the subscription screen: the view shows prices or an error, or closes
 * itself, and the presenter receives the three plan-button clicks.
 */
package anime.color.bynumber.sandbox.ui.subscriptions

import anime.color.bynumber.sandbox.base.MvpContract
import com.coloring.inapplibrary.IaProduct

interface SubscriptionsContract {

    interface SubscriptionsView : MvpContract.View {
        fun showPrices(products: List<IaProduct>)

        fun close()

        fun showError()
    }

    interface SubscriptionsPresenter : MvpContract.Presenter<SubscriptionsView> {
        fun onFreeTrialClicked()

        fun onOneMonthClicked()

        fun onOneYearClicked()
    }
}
