// Stand-in for the app maker's in-app billing library, a billing service that no registry here
// serves. It reaches no store: products come back unpurchased, the purchaser reports ready once it
// is set up, and every purchase fails. Only a test's own call may mark a product purchased, and
// a purchase of a product so marked succeeds.
package com.coloring.inapplibrary

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.coloring.inapplibrary.google.GoogleIaStore

interface IaPurchaser {

    fun purchase(product: IaProduct, callback: Callback)

    interface Callback {

        fun onPurchased(product: IaProduct)

        fun onPurchaseFailed(product: IaProduct, error: Throwable)
    }
}

class IaProduct(val sku: String, val type: ProductType) {

    var price = ""
    var isPurchased = false

    enum class ProductType { SUBSCRIPTION }
}

class AndroidIaPurchaser(
        activity: Activity,
        store: GoogleIaStore,
        val products: List<IaProduct>,
        private val onReady: () -> Unit,
        onError: (Throwable) -> Unit
) : IaPurchaser {

    init {
        initialize(activity)
    }

    /** The stand-in starts no purchase flow, so it keeps no activity. */
    fun attachActivity(activity: Activity) {}

    /** Attaches the activity and, once the (absent) store has answered, reports ready. */
    fun initialize(activity: Activity) {
        attachActivity(activity)
        Handler(Looper.getMainLooper()).post { onReady() }
    }

    /** Fails, unless a test's own call has marked the product purchased. */
    override fun purchase(product: IaProduct, callback: IaPurchaser.Callback) {
        Log.i("AndroidIaPurchaser", "purchase ${product.sku}")
        if (product.isPurchased) callback.onPurchased(product)
        else callback.onPurchaseFailed(product, IllegalStateException("billing is not available"))
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.i("AndroidIaPurchaser", "activity result $requestCode $resultCode")
    }
}
