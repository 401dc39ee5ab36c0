/*
 * Keeps a purchase flag and three usage counters in the private shared-preferences file
 * "subs_prefs". Every getter returns false or 0 while its key is absent. Each increment reads the
 * current value, adds one and writes it with apply(), which updates memory at once and writes to
 * disk in the background. A counter at Int.MAX_VALUE wraps to a negative number on the next
 * increment.
 */
package anime.color.bynumber.sandbox.ui.subscriptions

import android.content.Context
import anime.color.bynumber.sandbox.ColoringApplication

class SubscriptionsPreferences(private val application: ColoringApplication) {

    private val prefs = application.getSharedPreferences("subs_prefs", Context.MODE_PRIVATE)

    fun setInAppPurchased(inAppPurchased: Boolean) {
        // SubscriptionsPresenterImpl sets this to true after a successful purchase; nothing here
        // ever resets it.
        prefs.edit().putBoolean("is_inapp_purchased", inAppPurchased).apply()
    }

    fun isInAppPurchased(): Boolean {
        return prefs.getBoolean("is_inapp_purchased", false)
    }

    fun getAppStartCount(): Int {
        return prefs.getInt("app_start_count", 0)
    }

    fun incrementAppStartCount() {
        // Example: a stored 4 is read, and 5 is written. A missing key reads as 0, so the first
        // call stores 1.
        prefs.edit().putInt("app_start_count", getAppStartCount() + 1).apply()
    }

    fun getColoringStartCount(): Int {
        return prefs.getInt("coloring_start_count", 0)
    }

    fun incrementColoringStartCount() {
        prefs.edit().putInt("coloring_start_count", getColoringStartCount() + 1).apply()
    }

    fun incrementColoredCellsCount() {
        prefs.edit().putInt("colored_cells_count", getColoredCellsCount() + 1).apply()
    }

    fun getColoredCellsCount(): Int {
        return prefs.getInt("colored_cells_count", 0)
    }

    companion object
}
