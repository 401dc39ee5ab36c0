// Stand-in for the Google Mobile Ads SDK, an ad service that no registry here serves. It reaches no
// network: loading marks an ad loaded at once, showing an interstitial only logs it, and the banner
// is a blank view of the banner's size.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log
import android.view.View

abstract class AdListener {

    open fun onAdLoaded() {}

    open fun onAdClosed() {}
}

class AdRequest private constructor() {

    class Builder {
        fun build() = AdRequest()
    }
}

class AdSize(val width: Int, val height: Int) {

    companion object {
        val BANNER = AdSize(320, 50)
    }
}

class InterstitialAd(context: Context) {

    var adUnitId: String? = null
    var adListener: AdListener? = null
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest) {
        isLoaded = true
        adListener?.onAdLoaded()
    }

    fun show() {
        if (!isLoaded) return
        Log.i("InterstitialAd", "shown: $adUnitId")
        isLoaded = false
        // Closing is reported at once, so onAdClosed runs inside show(); the SDK calls it only
        // after the user dismisses the full-screen ad.
        adListener?.onAdClosed()
    }
}

class AdView(context: Context) : View(context) {

    var adUnitId: String? = null
    var adSize: AdSize = AdSize.BANNER

    fun loadAd(request: AdRequest) {}

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val density = resources.displayMetrics.density
        setMeasuredDimension(resolveSize((adSize.width * density).toInt(), widthMeasureSpec),
                resolveSize((adSize.height * density).toInt(), heightMeasureSpec))
    }
}
