/*
 * Connects the subscription view to the purchaser. attach closes the view when there is no
 * purchaser, and it loads and shows products only when the purchaser is an AndroidIaPurchaser.
 * Each plan click buys the product at a fixed index (0 for the free trial, 1 for one month, 2 for
 * one year) with a new callback. On success the callback records the purchase in preferences; on
 * failure it asks the view to show an error.
 */
package anime.color.bynumber.sandbox.ui.subscriptions

import anime.color.bynumber.sandbox.base.BasePresenter
import com.coloring.inapplibrary.AndroidIaPurchaser
import com.coloring.inapplibrary.IaProduct
import com.coloring.inapplibrary.IaPurchaser

class SubscriptionsPresenterImpl(private val purchaser: IaPurchaser?, private val preferences: SubscriptionsPreferences) : BasePresenter<SubscriptionsContract.SubscriptionsView>(), SubscriptionsContract.SubscriptionsPresenter {

    /**
     * Stays null for other purchaser types, and while it is null every click handler does nothing.
     */
    private var products: List<IaProduct>? = null

    public override fun attach(view: SubscriptionsContract.SubscriptionsView) {
        super.attach(view)
        // Without billing there is nothing to offer on this screen
        if (purchaser == null) {
            // attach does not return here. With a null purchaser, products stays null below, so
            // showPrices is skipped.
            this.view?.close()
        }
        products = (purchaser as? AndroidIaPurchaser)?.products
        products?.let { this.view?.showPrices(it) }
    }

    override fun onFreeTrialClicked() {
        // Index 0 is the free-trial product, the same one whose price showPrices puts in the
        // free-trial text.
        products?.let { purchaser?.purchase(it[0], PurchaseListener()) }
    }

    override fun onOneMonthClicked() {
        products?.let { purchaser?.purchase(it[1], PurchaseListener()) }
    }

    override fun onOneYearClicked() {
        products?.let { purchaser?.purchase(it[2], PurchaseListener()) }
    }

    /**
     * The class is inner so it can reach preferences and the current view. view stays null-safe,
     * so an error after detach is ignored. A successful purchase only sets the flag; the view is
     * not told.
     */
    inner class PurchaseListener : IaPurchaser.Callback {
        override fun onPurchased(product: IaProduct) {
            preferences.setInAppPurchased(true)
        }

        override fun onPurchaseFailed(product: IaProduct, error: Throwable) {
            view?.showError()
        }
    }
}
