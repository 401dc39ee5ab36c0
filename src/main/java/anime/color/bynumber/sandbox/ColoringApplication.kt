/*
 * Sets up app-wide state once per process: the repository, converter and subscription preferences
 * live here as lateinit fields that other code reaches through this Application. It also starts
 * Crashlytics through Fabric and counts app starts. When no in-app purchase is recorded, it loads
 * an interstitial ad and loads a new one after each close. Last, it passes a config object built
 * by b.b_2 with the rta_dialog string resources to b.a.
 */
package anime.color.bynumber.sandbox

import android.app.Application
import android.support.v7.app.AppCompatDelegate
import anime.color.bynumber.R
import anime.color.bynumber.sandbox.c.ColoringConverter
import anime.color.bynumber.sandbox.ui.subscriptions.SubscriptionsPreferences
import com.a.a.b
import com.coloring.inapplibrary.IaPurchaser
import com.crashlytics.android.Crashlytics
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import io.fabric.sdk.android.Fabric

class ColoringApplication : Application() {

    var billing: IaPurchaser? = null
    var interstitialAd: InterstitialAd? = null
        private set
    /**
     * These lateinit fields are assigned in onCreate, so reading them before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var repository: ColoringRepository
    lateinit var mapper: ColoringConverter
    lateinit var prefs: SubscriptionsPreferences

    override fun onCreate() {
        super.onCreate()
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
        repository = ColoringRepository(this)
        mapper = ColoringConverter(this)
        Fabric.with(this, Crashlytics())

        prefs = SubscriptionsPreferences(this)
        prefs.incrementAppStartCount()
        // With a purchase, interstitialAd stays null, so every caller must use safe calls on it.
        if (!prefs.isInAppPurchased()) {
            interstitialAd = InterstitialAd(this)
            val adRequest = AdRequest.Builder().build()
            // The first loaded ad is shown right away only on every second app start
            var shouldShowOnLoad = prefs.getAppStartCount() % 2 == 0
            interstitialAd?.apply {
                adUnitId = getString(R.string.admob_inter_id)
                adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        if (shouldShowOnLoad) {
                            // Clearing the flag means ads loaded again after a close are only
                            // cached, not shown at once.
                            shouldShowOnLoad = false
                            interstitialAd?.show()
                        }
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        // Loading the next ad on close keeps one ready for the next show() call.
                        interstitialAd?.loadAd(adRequest)
                    }
                }

                loadAd(adRequest)
            }
        }

        val rateConfig = b.b_2(2, 3)
        rateConfig.a(R.string.rta_dialog_title)
        rateConfig.b(R.string.rta_dialog_message)
        rateConfig.c(R.string.rta_dialog_ok)
        rateConfig.d(R.string.rta_dialog_no)
        rateConfig.e(R.string.rta_dialog_cancel)
        b.a(rateConfig)
    }
}
