/*
 * Runs the coloring screen end to end on flag.png: the palette built from the image, ads counted
 * by coloring starts unless the user has bought, fills by tap and long tap, completion leading to
 * the finish screen, erasing behind a confirmation, and saving on back, on stop and on a
 * ten-second timer. Cells are tapped through tapCell on the 10 by 8 grid, so coordinates are
 * [x][y].
 */
package anime.color.bynumber

import android.graphics.Color
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.content.DialogInterface
import android.widget.TextView
import anime.color.bynumber.sandbox.ColoringActivity
import anime.color.bynumber.sandbox.ui.finish.FinishActivity
import anime.color.bynumber.sandbox.ui.myworks.ListItem
import anime.color.bynumber.sandbox.ui.myworks.adapter.MyWorksAdapter
import anime.color.bynumber.sandbox.view.ColorsAdapter
import anime.color.bynumber.sandbox.view.PixelGridView
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rx.plugins.RxJavaHooks
import rx.schedulers.Schedulers
import rx.schedulers.TestScheduler
import java.io.File
import java.util.concurrent.TimeUnit

/** The coloring screen on flag.png, 10 by 8, rows 1-2 blue, 3-4 yellow, 5-6 red, columns 1 to 8. */
@RunWith(RobolectricTestRunner::class)
class ColoringTest {

    private val blue = 0xFF1565C0.toInt()
    private val yellow = 0xFFFFEB3B.toInt()
    private val red = 0xFFC62828.toInt()

    private fun grid(activity: ColoringActivity) = activity.findViewById<PixelGridView>(R.id.view_game)

    private fun palette(activity: ColoringActivity) = activity.findViewById<RecyclerView>(R.id.view_colors_switch)

    /**
     * The 10 by 8 given here has to match flag.png, or the taps land on the wrong cells.
     */
    private fun tap(activity: ColoringActivity, x: Int, y: Int, long: Boolean = false) = tapCell(grid(activity), 10, 8, x, y, long)

    private fun okItem(activity: ColoringActivity) =
            activity.findViewById<Toolbar>(R.id.action_bar).menu.findItem(R.id.control_ok)

    /**
     * Progress is stored as JSON in a hidden folder of the app's external files directory, one
     * file per coloring name.
     */
    private fun saved(name: String) = File(app.getExternalFilesDir(null), ".colorings/$name.txt")

    /**
     * Tests that swap Rx schedulers get the defaults back here, so later tests run with the normal
     * schedulers.
     */
    @After
    fun resetSchedulers() = RxJavaHooks.reset()

    @Test
    fun showsNumberedGridPaletteBannerAndAds() {
        val activity = openColoring("flag").get()
        // Colour numbers follow first appearance; white is not a colour.
        assertEquals(listOf(Color.TRANSPARENT, blue, yellow, red), (palette(activity).adapter as ColorsAdapter).items)
        assertNotNull(activity.findViewById(R.id.view_banner))
        // The heart start shows nothing; the house start is the third coloring start and shows one
        // interstitial.
        openColoring("heart")
        assertTrue(logs("InterstitialAd").isEmpty())
        openColoring("house")
        assertEquals("every third coloring start", 1, logs("InterstitialAd").size)

        app.prefs.setInAppPurchased(true)
        // Three more starts reach another third start, yet the count of shown interstitials stays
        // at one.
        val bought = (1..3).map { openColoring("flag").get() }.last()
        assertNull("no banner for buyers", bought.findViewById(R.id.view_banner))
        assertEquals("no interstitial for buyers", 1, logs("InterstitialAd").size)
    }

    @Test
    fun paintsCellsOfTheChosenNumberAndTipsAfterTheFifth() {
        val activity = openColoring("flag").get()
        // Palette position 1 is blue, so only blue cells accept fills.
        clickItem(palette(activity), 1)
        // Row 3 is yellow, so this tap is refused.
        tap(activity, 1, 3)
        assertEquals("a yellow cell stays empty", 0, grid(activity).coloredCells[1][3])
        for (x in 1..4) tap(activity, x, 1)
        assertEquals(blue, grid(activity).coloredCells[1][1])
        assertNull(ShadowDialog.getLatestDialog())
        // The four taps before made four fills; this fifth fill brings up the long-tap tip.
        tap(activity, 5, 1)
        val tip = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.long_tap_tip), tip.findViewById<TextView>(android.R.id.message)!!.text)

        // A long tap on a red cell makes red the drawing colour, so the tap that follows fills
        // that cell.
        tap(activity, 2, 5, long = true)
        tap(activity, 2, 5)
        assertEquals("a long tap picks red", red, grid(activity).coloredCells[2][5])
    }

    @Test
    fun completingOpensTheFinishScreenAndOkOpensItAgain() {
        val activity = openColoring("flag").get()
        // Pairs each palette number with its stripe rows: 1 with rows 1-2, 2 with rows 3-4, 3 with
        // rows 5-6.
        val cells = listOf(1 to 1..2, 2 to 3..4, 3 to 5..6)
        for ((number, rows) in cells) {
            clickItem(palette(activity), number)
            for (y in rows) for (x in 1..8) {
                tap(activity, x, y)
                // Each cell is tapped twice to show that a second tap on a filled cell adds
                // nothing.
                tap(activity, x, y)
                // At column 7 of the last red row one cell is still empty, so OK must stay hidden
                // and no finish screen may have started yet.
                if (number == 3 && y == 6 && x == 7) {
                    assertFalse(okItem(activity).isVisible)
                    assertNull("a second tap on a filled cell counts once", shadowOf(app).nextStartedActivity)
                }
            }
        }
        // Once the last cell is filled, OK appears and the finish screen has been requested.
        assertTrue(okItem(activity).isVisible)
        follow(FinishActivity::class.java)
        // OK on a completed coloring opens the finish screen again for the same name.
        shadowOf(activity).clickMenuItem(R.id.control_ok)
        assertEquals("flag", shadowOf(app).nextStartedActivity.getStringExtra("name"))
    }

    @Test
    fun erasesOnlyAfterConfirming() {
        val activity = openColoring("flag").get()
        clickItem(palette(activity), 1)
        tap(activity, 1, 1)
        // Erase asks first; the negative button leaves the fill where it is.
        shadowOf(activity).clickMenuItem(R.id.control_erase)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(blue, grid(activity).coloredCells[1][1])
        shadowOf(activity).clickMenuItem(R.id.control_erase)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(0, grid(activity).coloredCells[1][1])
        // Erasing clears the cells but not the palette, which still has four entries, the
        // transparent one included.
        assertEquals("the palette keeps its colours", 4, palette(activity).adapter!!.itemCount)
    }

    @Test
    fun eraseBeforeTheWorkLoadsDoesNotCrash() {
        val gallery = launchApp().get()
        // A TestScheduler that is never advanced holds back the io work, so the work never loads
        // during this test.
        RxJavaHooks.setOnIOScheduler { TestScheduler() }
        clickWork(gallery, "flag")
        val activity = follow(ColoringActivity::class.java).get()
        shadowOf(activity).clickMenuItem(R.id.control_erase)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        // The grid view is still absent: the erase ran before loading without needing it.
        assertNull(activity.findViewById(R.id.view_game))
    }

    @Test
    fun savesOnBackAndTheGalleryAndColoringShowTheSavedCells() {
        val activity = openColoring("flag").get()
        clickItem(palette(activity), 1)
        tap(activity, 1, 1)
        activity.onBackPressed()
        // Waits until the activity is finishing, and only then reads the file written on back.
        idleUntil { activity.isFinishing }
        assertEquals(blue, Gson().fromJson(saved("flag").readText(), Array<IntArray>::class.java)[1][1])

        val gallery = launchApp().get()
        val item = (list(gallery).adapter as MyWorksAdapter).items[0] as ListItem.ColoringItem
        val bitmap = bitmapOf(item.drawable)
        assertEquals(blue, bitmap.getPixel(1, 1))
        // An unpainted cell is grey, so its red and blue channels are equal.
        assertEquals("grey where not painted", Color.red(bitmap.getPixel(1, 3)), Color.blue(bitmap.getPixel(1, 3)))
        clickWork(gallery, "flag")
        val reopened = follow(ColoringActivity::class.java)
        // Because progress has been saved, the gallery opens the coloring with has_process set.
        assertTrue(reopened.intent.getBooleanExtra("has_process", false))
        idleUntil { reopened.get().findViewById<android.view.View>(R.id.view_game) != null }
        assertEquals(blue, grid(reopened.get()).coloredCells[1][1])
    }

    @Test
    fun savesEveryTenSecondsAndOnStop() {
        val clock = TestScheduler()
        // The computation scheduler becomes a manual clock for the periodic save, and the
        // immediate io scheduler makes each save write at once.
        RxJavaHooks.setOnComputationScheduler { clock }
        RxJavaHooks.setOnIOScheduler { Schedulers.immediate() }
        val controller = openColoring("flag")
        clickItem(palette(controller.get()), 1)
        tap(controller.get(), 1, 1)
        // Nine seconds are not enough for the first save; the tenth second triggers it.
        clock.advanceTimeBy(9, TimeUnit.SECONDS)
        idle()
        assertFalse(saved("flag").exists())
        clock.advanceTimeBy(1, TimeUnit.SECONDS)
        idleUntil { saved("flag").exists() }

        tap(controller.get(), 2, 1)
        // Pausing and then stopping saves the second fill without waiting for the timer.
        controller.pause().stop()
        idleUntil { Gson().fromJson(saved("flag").readText(), Array<IntArray>::class.java)[2][1] == blue }
    }
}
