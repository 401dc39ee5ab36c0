/*
 * Runs the full-screen subscription screen, where three buttons pass their clicks to a presenter
 * and the presenter calls back with showPrices, showError or close. initDependencies builds that
 * presenter from the application's billing object and preferences, and getMvpPresenter hands it to
 * the base class. initDependencies must run before any click or base-class use, because reading
 * the lateinit presenter earlier throws. Purchases rely on ActivityHelper: onStart sets up the
 * purchaser, and onActivityResult passes the billing result to it.
 */
package anime.color.bynumber.sandbox.ui.subscriptions

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import anime.color.bynumber.R
import anime.color.bynumber.sandbox.AntialiasDrawable
import anime.color.bynumber.sandbox.ColoringApplication
import anime.color.bynumber.sandbox.base.MvpActivity
import anime.color.bynumber.sandbox.base.MvpContract
import anime.color.bynumber.sandbox.c.ActivityHelper
import com.coloring.inapplibrary.IaProduct

class SubscriptionsActivity : MvpActivity<SubscriptionsContract.SubscriptionsView>(), SubscriptionsContract.SubscriptionsView {

    /**
     * Assigned only in initDependencies; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var presenter: SubscriptionsContract.SubscriptionsPresenter

    /**
     * Silences lint's PrivateResource check for the resources this method references.
     */
    @SuppressLint("PrivateResource")
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        ActivityHelper.applyFullscreen(this)
        setContentView(R.layout.activity_subscriptions)
        val drawable = ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_24dp)
        // SRC_ATOP paints only the arrow's opaque pixels, keeping its shape.
        drawable?.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        // A null drawable is passed through as is, because both calls above are null-safe.
        supportActionBar?.setHomeAsUpIndicator(drawable)
        val logo = ContextCompat.getDrawable(this, R.mipmap.ic_launcher)
        // The launcher icon is wrapped in AntialiasDrawable. If the drawable is missing, the
        // ImageView keeps whatever the layout gave it.
        logo?.let { findViewById<ImageView>(R.id.iv_logo).setImageDrawable(AntialiasDrawable(it)) }
        // Each lambda reads presenter at click time, so the buttons can be wired before
        // initDependencies has run.
        findViewById<Button>(R.id.btn_free_trial).setOnClickListener { presenter.onFreeTrialClicked() }
        findViewById<Button>(R.id.btn_one_month).setOnClickListener { presenter.onOneMonthClicked() }
        findViewById<Button>(R.id.btn_one_year).setOnClickListener { presenter.onOneYearClicked() }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Full-screen mode is re-applied whenever window focus changes, with hasFocus telling the
        // helper which state to set.
        ActivityHelper.setFullscreen(this, hasFocus)
    }

    override fun initDependencies() {
        // This cast throws ClassCastException unless the app's Application class is
        // ColoringApplication.
        val coloringApp = application as ColoringApplication
        presenter = SubscriptionsPresenterImpl(coloringApp.billing, coloringApp.prefs)
    }

    override fun onStart() {
        super.onStart()
        // Runs each time the activity becomes visible, not only when it is first created.
        ActivityHelper.initPurchaser(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // super runs first, and then every request and result code is passed to the helper to
        // decide whether it belongs to a purchase.
        ActivityHelper.handlePurchaseResult(this, requestCode, resultCode, data)
    }

    override fun close() {
        finish()
    }

    override fun showError() {
        // Every purchase failure shows the same generic message; the error passed to the presenter
        // is not shown.
        Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show()
    }

    override fun showPrices(products: List<IaProduct>) {
        // Reads indexes 0 to 2, so a list with fewer than three products throws
        // IndexOutOfBoundsException.
        findViewById<TextView>(R.id.tv_free_trial_price).text = String.format(getString(R.string.subscriptions_free_trial_price), products[0].price)
        // Index 1 must be the one-month product and index 2 the one-year product, matching the
        // indexes that SubscriptionsPresenterImpl buys from.
        findViewById<Button>(R.id.btn_one_month).text = String.format(getString(R.string.subscriptions_one_month), products[1].price)
        findViewById<Button>(R.id.btn_one_year).text = String.format(getString(R.string.subscriptions_one_year), products[2].price)
    }

    override fun getMvpPresenter(): MvpContract.Presenter<SubscriptionsContract.SubscriptionsView> {
        return presenter
    }
}
