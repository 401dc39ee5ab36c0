/*
 * Shows the user's colorings in a two-column grid with a navigation drawer, and serves as the View
 * for MyWorksPresenter. Item clicks go to the presenter by position, and the presenter calls back
 * to show the list or to open a coloring, the subscriptions screen or a store listing. The billing
 * purchaser lives on the application object and is created only once. Its ready callback syncs the
 * stored subscription flag and, for non-subscribers, picks up the application's interstitial,
 * which onResume may show.
 */
package anime.color.bynumber.sandbox.ui.myworks

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v7.app.ActionBarDrawerToggle
import android.support.v7.widget.GridLayoutManager
import android.view.MenuItem
import android.view.View
import anime.color.bynumber.R
import anime.color.bynumber.sandbox.ColoringActivity
import anime.color.bynumber.sandbox.ColoringApplication
import anime.color.bynumber.sandbox.base.MvpActivity
import anime.color.bynumber.sandbox.base.MvpContract
import anime.color.bynumber.sandbox.ui.myworks.adapter.MyWorksAdapter
import anime.color.bynumber.sandbox.ui.subscriptions.SubscriptionsActivity
import anime.color.bynumber.sandbox.c.ActivityHelper
import anime.color.bynumber.sandbox.c.LicenseKeys
import com.coloring.inapplibrary.AndroidIaPurchaser
import com.coloring.inapplibrary.IaProduct
import com.coloring.inapplibrary.google.GoogleIaStore
import com.google.android.gms.ads.InterstitialAd
import kotlinx.android.synthetic.main.activity_my_works.*

class MyWorksActivity : MvpActivity<MyWorksContract.View>(),
    NavigationView.OnNavigationItemSelectedListener,
    MyWorksAdapter.OnItemClickListener, MyWorksContract.View {

    private lateinit var presenter: MyWorksContract.Presenter
    private lateinit var coloringApp: ColoringApplication
    // Counts every onResume of this instance, including the first one after onCreate, and is never
    // reset, so the ad check falls on resumes 4, 8, 12 and so on.
    private var resumeCount: Int = 0
    private var interstitialAd: InterstitialAd? = null
    // Lays the list out in two columns.
    private val layoutManager: GridLayoutManager = GridLayoutManager(this, 2)
    private var adapter: MyWorksAdapter = MyWorksAdapter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        ActivityHelper.applyFullscreen(this)

        // The layout must be set before the synthetic views used below, such as toolbar,
        // drawer_layout, nav_view, works_list and progress, are touched.
        setContentView(R.layout.activity_my_works)
        setSupportActionBar(toolbar)
        val toggle = ActionBarDrawerToggle(this, drawer_layout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close)
        // Registering the toggle as a drawer listener and syncing it keeps the toolbar icon in
        // step with the drawer's open state.
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()
        nav_view.setNavigationItemSelectedListener(this)

        coloringApp = application as ColoringApplication

        setupRecyclerView()
        initSdk()
        // Runs last because it may show the progress view, and its callbacks read coloringApp.
        initPurchaser()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        ActivityHelper.setFullscreen(this, hasFocus)
    }

    override fun initDependencies() {
        val app = application as ColoringApplication
        // The presenter gets a works model over the application's repository, plus the shared
        // mapper that turns colorings into list items.
        presenter = MyWorksPresenter(WorksModel(app.repository), app.mapper)
    }

    override fun getMvpPresenter(): MvpContract.Presenter<MyWorksContract.View> = presenter

    override fun onResume() {
        super.onResume()
        resumeCount++
        // Non-subscribers see an interstitial on every fourth resume
        if (coloringApp.prefs.isInAppPurchased() || resumeCount % 4 != 0) return
        // interstitialAd stays null unless loadInterstitialAd ran from the purchaser's ready
        // callback, so until then nothing is shown, including when this instance reused an
        // existing purchaser.
        if (interstitialAd?.isLoaded == true) {
            interstitialAd?.show()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_rate -> {
                // Opens this app's own store page; if no app handles the market scheme, the
                // exception is swallowed and nothing opens.
                val uri = Uri.parse("market://details?id=" + packageName)
                val goToMarket = Intent(Intent.ACTION_VIEW, uri)
                try {
                    startActivity(goToMarket)
                } catch (e: ActivityNotFoundException) {
                }

            }
            R.id.nav_share -> {
                val sendIntent = Intent()
                sendIntent.action = Intent.ACTION_SEND
                sendIntent.type = "text/plain"
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text) + " https://share.example/app")
                // The chooser lets the user pick the sharing app each time instead of using a
                // remembered default.
                startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)))
            }
        }
        // Runs for every item, handled or not, and returning true marks the item as selected.
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    override fun onItemClick(position: Int) {
        // Positions index the same list the presenter built, promo item included, so with two or
        // more colorings position 2 is the promo.
        presenter.onColoringSelected(adapter.items[position])
    }

    // A back press first closes an open drawer, and only with the drawer closed does it leave the
    // activity.
    override fun onBackPressed() = if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }

    override fun showColorings(colorings: List<ListItem>) {
        adapter.setItems(colorings)
    }

    override fun showColoring(name: String, finished: Boolean) {
        ColoringActivity.start(this, finished, name)
    }

    override fun openSubscriptions() {
        val intent = Intent(this, SubscriptionsActivity::class.java)
        startActivity(intent)
    }

    override fun openMarketListing(packageName: String) {
        // Tries the store app through the market scheme first and falls back to the web listing
        // when no app handles it; both carry the same percent-encoded referrer tag.
        try {
            startActivity(Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=$packageName&referrer=utm_source%3Dworks_promotion")))
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri
                .parse("https://play.google.com/store/apps/details?id=$packageName&referrer=utm_source%3Dworks_promotion")))
        }
    }

    private fun setupRecyclerView() {
        works_list.layoutManager = layoutManager
        works_list.adapter = adapter
    }

    private fun initPurchaser() {
        val app = application as ColoringApplication
        // The purchaser is stored on the application, so only the first instance creates it, and
        // later instances attach to the existing one.
        if (app.billing == null) {
            // Progress stays visible until either the ready callback or the error callback hides
            // it.
            progress.visibility = View.VISIBLE
            val products = ArrayList<IaProduct>()
            products.add(IaProduct("subscription.weekly", IaProduct.ProductType.SUBSCRIPTION))
            products.add(IaProduct("subscription.monthly", IaProduct.ProductType.SUBSCRIPTION))
            products.add(IaProduct("subscription.yearly", IaProduct.ProductType.SUBSCRIPTION))
            app.billing = AndroidIaPurchaser(
                this, GoogleIaStore(LicenseKeys.get()), products,
                {
                    // On ready, the prefs flag is synced first, and the ad is then fetched only
                    // for users without an active purchase.
                    val active = hasActivePurchase(products)
                    progress.visibility = View.GONE
                    if (!active) loadInterstitialAd()
                },
                { _ -> progress.visibility = View.GONE })
        } else {
            val purchaser = app.billing as AndroidIaPurchaser
            // Binds the existing purchaser to this new activity instance; this path itself never
            // calls loadInterstitialAd.
            purchaser.attachActivity(this)
        }
    }

    private fun initSdk() {
        com.a.a.b.a(this)
        com.a.a.b.b(this)
    }

    private fun loadInterstitialAd() {
        // Takes the interstitial already held by the application rather than creating one, and
        // onResume shows it only once it reports loaded.
        interstitialAd = coloringApp.interstitialAd
    }

    // Syncs the stored subscription flag with the purchaser's products
    private fun hasActivePurchase(products: List<IaProduct>): Boolean {
        // Filtering on isPurchased keeps only purchased products, so the mapped list is all true
        // and the fold is true exactly when at least one product is purchased. For example, weekly
        // bought alone gives [true], which yields true, while none bought gives [], which yields
        // false.
        val activePurchases = products
            .filter(IaProduct::isPurchased)
            .map(IaProduct::isPurchased)
        val activePurchase = activePurchases
            .fold(false) { x, y -> x || y }

        // Writes to prefs only when the computed value differs from the stored flag.
        if (activePurchase != coloringApp.prefs.isInAppPurchased()) {
            coloringApp.prefs.setInAppPurchased(activePurchase)
        }
        return activePurchase
    }
}
