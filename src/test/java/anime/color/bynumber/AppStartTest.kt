/*
 * Checks what happens when the app starts: the start counter, loading the interstitial and showing
 * it on the second start, and asking for a rating on the third launch, which leads to the store
 * page.
 */
package anime.color.bynumber

import android.content.DialogInterface
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app's start and the rate dialog. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun countsStartsAndShowsTheInterstitialOnLoadOnEverySecondStart() {
        launchApp()
        assertEquals(1, app.prefs.getAppStartCount())
        assertEquals(app.getString(R.string.admob_inter_id), app.interstitialAd!!.adUnitId)
        assertTrue(app.interstitialAd!!.isLoaded)
        assertTrue(logs("InterstitialAd").isEmpty())

        // Running onCreate again counts as a second start, which shows the loaded interstitial
        // once.
        app.onCreate()
        assertEquals(2, app.prefs.getAppStartCount())
        assertEquals(1, logs("InterstitialAd").size)
        // After it has been shown and closed, the ad is loaded again so that the next show has one
        // ready.
        assertTrue("reloaded after the close", app.interstitialAd!!.isLoaded)
    }

    @Test
    fun asksForARatingOnTheThirdLaunch() {
        repeat(2) { launchApp() }
        // Two launches show no dialog, so the third launch is the first one to ask.
        assertNull(ShadowDialog.getLatestDialog())
        launchApp()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.rta_dialog_message), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals(app.getString(R.string.rta_dialog_ok), dialog.getButton(DialogInterface.BUTTON_POSITIVE).text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The store activity starts only after the main looper has processed the click.
        idle()
        assertEquals(Uri.parse("market://details?id=anime.color.bynumber"), shadowOf(app).nextStartedActivity.data)
    }
}
