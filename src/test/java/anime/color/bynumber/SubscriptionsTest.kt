package anime.color.bynumber

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.TextView
import anime.color.bynumber.sandbox.ui.subscriptions.SubscriptionsActivity
import com.coloring.inapplibrary.AndroidIaPurchaser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The subscriptions screen, opened from the gallery's VIP coloring. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionsTest {

    private fun openSubscriptions(): SubscriptionsActivity {
        val gallery = launchApp().get()
        (app.billing as AndroidIaPurchaser).products.forEachIndexed { i, product -> product.price = "$i.99" }
        clickWork(gallery, "vip_crown")
        return follow(SubscriptionsActivity::class.java).get()
    }

    @Test
    fun closesWithoutAPurchaser() {
        assertTrue(Robolectric.buildActivity(SubscriptionsActivity::class.java).setup().get().isFinishing)
    }

    @Test
    fun showsPricesAndEachButtonBuysItsProduct() {
        val screen = openSubscriptions()
        assertFalse(screen.isFinishing)
        assertEquals(app.getString(R.string.subscriptions_free_trial_price, "0.99"), screen.findViewById<TextView>(R.id.tv_free_trial_price).text)
        assertEquals(app.getString(R.string.subscriptions_one_month, "1.99"), screen.findViewById<Button>(R.id.btn_one_month).text)
        assertEquals(app.getString(R.string.subscriptions_one_year, "2.99"), screen.findViewById<Button>(R.id.btn_one_year).text)
        for (button in listOf(R.id.btn_free_trial, R.id.btn_one_month, R.id.btn_one_year)) {
            screen.findViewById<Button>(button).performClick()
        }
        assertEquals(listOf("weekly", "monthly", "yearly").map { "purchase subscription.$it" }, logs("AndroidIaPurchaser"))
        // Every purchase failed, so the latest toast is the error text and no purchase flag is
        // stored.
        assertEquals(app.getString(R.string.error), ShadowToast.getTextOfLatestToast())
        assertFalse(app.prefs.isInAppPurchased())
    }

    @Test
    fun aPurchaseStoresTheFlagAndResultsReachThePurchaser() {
        val screen = openSubscriptions()
        (app.billing as AndroidIaPurchaser).products[2].isPurchased = true
        screen.findViewById<Button>(R.id.btn_one_year).performClick()
        assertTrue(app.prefs.isInAppPurchased())

        val request = Intent("billing")
        screen.startActivityForResult(request, 7)
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null)
        // RESULT_OK is -1, so this line shows the screen passed request code 7 and the result on
        // to the purchaser.
        assertEquals("activity result 7 -1", logs("AndroidIaPurchaser").last())
    }
}
