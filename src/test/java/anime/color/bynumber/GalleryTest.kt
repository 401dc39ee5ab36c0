/*
 * Checks the launcher's gallery: the two-column grid of bundled colorings with a promo item and a
 * VIP badge, opening a coloring or the subscriptions screen, the promo's market link or its web
 * fallback, the drawer's rate and share actions and its handling of back, and the purchaser's
 * setup, with an interstitial on every fourth resume unless a purchase is found.
 */
package anime.color.bynumber

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.net.Uri
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.GridLayoutManager
import android.view.View
import android.widget.TextView
import anime.color.bynumber.sandbox.ColoringActivity
import anime.color.bynumber.sandbox.ui.myworks.ListItem
import anime.color.bynumber.sandbox.ui.myworks.adapter.MyWorksAdapter
import anime.color.bynumber.sandbox.ui.subscriptions.SubscriptionsActivity
import com.coloring.inapplibrary.AndroidIaPurchaser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The gallery that the launcher opens. */
@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    private val market = "market://details?id=monster.moemon.girl.colorbynumber&referrer=utm_source%3Dworks_promotion"

    @Test
    fun listsBundledColoringsWithPromoAndVipBadge() {
        val list = list(launchApp().get())
        assertEquals(2, (list.layoutManager as GridLayoutManager).spanCount)
        val items = (list.adapter as MyWorksAdapter).items
        // Null marks the one entry that is not a coloring, the promo at position 2.
        assertEquals(listOf("flag", "heart", null, "house", "vip_crown"), items.map { (it as? ListItem.ColoringItem)?.name })
        assertTrue(items[2] is ListItem.PromoItem)
        // Gallery thumbnails are grey (equal red and blue), and a pixel that is not white shows
        // the cell was drawn.
        val flag = bitmapOf((items[0] as ListItem.ColoringItem).drawable).getPixel(1, 1)
        assertTrue("drawn in grey", Color.red(flag) == Color.blue(flag) && flag != Color.WHITE)
        // Reads the type label of the item bound at a given adapter position.
        val badge = { position: Int -> list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.tv_type) }
        assertEquals(View.VISIBLE, badge(4).visibility)
        assertEquals("VIP", badge(4).text)
        assertEquals(View.GONE, badge(0).visibility)
    }

    @Test
    fun opensAColoringWithoutSavedProgress() {
        clickWork(launchApp().get(), "heart")
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(ColoringActivity::class.java.name, intent.component?.className)
        assertEquals("heart", intent.getStringExtra("name"))
        // A default of true makes this check fail if the extra is missing, so false must have been
        // sent explicitly.
        assertFalse(intent.getBooleanExtra("has_process", true))
    }

    @Test
    fun vipColoringOpensSubscriptions() {
        clickWork(launchApp().get(), "vip_crown")
        assertEquals(SubscriptionsActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun promoLogsAndOpensTheMarketOrTheWebPage() {
        val gallery = launchApp().get()
        clickItem(list(gallery), 2)
        assertEquals(listOf("promo_item_clicked {}"), logs("Answers"))
        assertEquals(Uri.parse(market), shadowOf(app).nextStartedActivity.data)

        // No market app: the web page opens.
        shadowOf(app).checkActivities(true)
        // Only the web intent gets a resolving activity, so once activities are checked the market
        // intent cannot start and the app falls back to this one.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=monster.moemon.girl.colorbynumber&referrer=utm_source%3Dworks_promotion"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        clickItem(list(gallery), 2)
        assertEquals(web.data, shadowOf(app).nextStartedActivity.data)
    }

    @Test
    fun drawerRatesSharesAndClosesFirstOnBack() {
        val gallery = launchApp().get()
        val drawer = gallery.findViewById<DrawerLayout>(R.id.drawer_layout)
        val nav = gallery.findViewById<NavigationView>(R.id.nav_view)
        // Robolectric draws no frames, so the drawer's slide is stepped with computeScroll.
        drawer.openDrawer(GravityCompat.START, false)
        // Rate opens the app's store page and then closes the drawer.
        nav.menu.performIdentifierAction(R.id.nav_rate, 0)
        assertEquals(Uri.parse("market://details?id=anime.color.bynumber"), shadowOf(app).nextStartedActivity.data)
        idleUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }

        nav.menu.performIdentifierAction(R.id.nav_share, 0)
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(app.getString(R.string.share_text)))

        drawer.openDrawer(GravityCompat.START, false)
        // The first back closes the open drawer and leaves the activity running; the second back
        // finishes it.
        gallery.onBackPressed()
        idleUntil { drawer.computeScroll(); !drawer.isDrawerOpen(GravityCompat.START) }
        assertFalse(gallery.isFinishing)
        gallery.onBackPressed()
        assertTrue(gallery.isFinishing)
    }

    @Test
    fun setsUpThePurchaserAndShowsAnAdOnEveryFourthResume() {
        // Only create runs here, so the progress view can be checked before start and resume let
        // the purchaser answer.
        val controller = launcher().create()
        val progress = controller.get().findViewById<View>(R.id.progress)
        assertEquals("until the purchaser answers", View.VISIBLE, progress.visibility)
        val purchaser = app.billing as AndroidIaPurchaser
        // The purchaser is set up with three subscription products in this order; products[1] in
        // the next test is the monthly one.
        assertEquals(listOf("subscription.weekly", "subscription.monthly", "subscription.yearly"), purchaser.products.map { it.sku })
        controller.start().resume()
        // The progress view hides once the purchaser has answered after resume.
        idleUntil { progress.visibility == View.GONE }
        // The first resume plus two more make three resumes without an ad; the fourth shows one.
        repeat(2) { controller.pause().resume() }
        assertTrue(logs("InterstitialAd").isEmpty())
        controller.pause().resume()
        assertEquals(1, logs("InterstitialAd").size)

        launchApp()
        // A second launch reuses the purchaser kept on the application instead of building a new
        // one.
        assertSame("later activities attach to the same purchaser", purchaser, app.billing)
    }

    @Test
    fun buyersGetThePurchasedFlagAndNoAds() {
        val controller = launcher().create()
        (app.billing as AndroidIaPurchaser).products[1].isPurchased = true
        controller.start().resume()
        idleUntil { app.prefs.isInAppPurchased() }
        // Four more resumes include a fourth resume, yet buyers see no interstitial.
        repeat(4) { controller.pause().resume() }
        assertTrue(logs("InterstitialAd").isEmpty())
    }
}
