/*
 * Runs one coloring-by-number session: it loads a named work from the repository, turns its bitmap
 * into a numbered pixel grid with a matching palette, and keeps saving progress. `onCreate`
 * subscribes to `loadWork()`, and only when the work arrives does `setupGame` build the grid, the
 * palette and the optional banner. Grid events come back through `CellListenerImpl`, which records
 * strokes, updates counters and toggles the OK menu item. Saving has two paths: a 10-second timer
 * between `onStart` and `onStop` calls `saver.onColoringChanged`, and `onStop` or back press call
 * `saver.saveColoring` with a follow-up callback.
 */
package anime.color.bynumber.sandbox

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewCompat
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.TypedValue
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import anime.color.bynumber.R
import anime.color.bynumber.sandbox.b.DrawingQueue
import anime.color.bynumber.sandbox.c.ActivityHelper
import anime.color.bynumber.sandbox.c.BitmapColors
import anime.color.bynumber.sandbox.c.compose
import anime.color.bynumber.sandbox.ui.finish.FinishActivity
import anime.color.bynumber.sandbox.ui.myworks.Coloring
import anime.color.bynumber.sandbox.view.ColorsAdapter
import anime.color.bynumber.sandbox.view.ColorsView
import anime.color.bynumber.sandbox.view.PixelGridView
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import rx.Observable
import rx.Subscription
import rx.lang.kotlin.subscribeBy
import java.util.concurrent.TimeUnit

class ColoringActivity : AppCompatActivity() {

    private lateinit var coloringApp: ColoringApplication
    private lateinit var repository: ColoringRepository
    private var saver: ColoringAutoSaver? = null

    /**
     * Stays null until loading succeeds; save and clear code check it because `gameView` is only
     * initialized inside `setupGame`.
     */
    private var currentWork: Coloring? = null

    private lateinit var name: String

    /**
     * Counts `onResume` calls in this instance, so the interstitial check fires on the 4th, 8th,
     * 12th resume and so on.
     */
    private var resumeCount = 0

    private lateinit var layout: RelativeLayout

    private lateinit var gameView: PixelGridView

    /**
     * Holds completion state so that an options menu created after the grid reports completion
     * still shows the OK item.
     */
    private var allColored = false

    private lateinit var adView: AdView

    /**
     * Set by back press so the following `onStop` does not save a second time; `onStart` clears it
     * again.
     */
    private var backPressed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        coloringApp = application as ColoringApplication
        repository = coloringApp.repository
        saver = ColoringAutoSaver(repository)

        coloringApp.prefs.incrementColoringStartCount()

        layout = RelativeLayout(this)

        // The layout stays empty until this emits; on error nothing is built and the failure is
        // swallowed.
        loadWork()
                .compose()
                .subscribeBy({
                    currentWork = it
                    setupGame(it)
                }, {
                    // errors are ignored
                })

        ActivityHelper.applyFullscreen(this)

        setContentView(layout)

        setupActionBar()
    }

    override fun onResume() {
        super.onResume()

        // Example: the first three resumes give `resumeNo` 1 to 3 and show nothing; the fourth
        // gives 4, and 4 % 4 == 0.
        val resumeNo = ++resumeCount

        if (!coloringApp.prefs.isInAppPurchased() &&
                resumeNo % 4 == 0) {
            if (coloringApp.interstitialAd?.isLoaded == true) {
                coloringApp.interstitialAd?.show()
            }
        }
    }

    private var okMenuItem: MenuItem? = null
    private var timerSubscription: Subscription? = null

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_coloring_controls, menu)
        okMenuItem = menu?.findItem(R.id.control_ok)
        // The menu may be inflated before or after the work loads, so visibility is taken from the
        // stored flag.
        okMenuItem?.isVisible = allColored
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.control_ok -> {
                FinishActivity.start(this, name)
            }
            R.id.control_erase -> {
                AlertDialog.Builder(this)
                    .setTitle(R.string.dialog_clear_coloring_title)
                    .setMessage(R.string.dialog_clear_coloring_msg)
                    .setPositiveButton(android.R.string.yes, DialogInterface.OnClickListener { _, _ ->
                        // clear coloring; the grid exists only once the work has loaded
                        if (currentWork != null) {
                            gameView.clearColoring()
                            gameView.invalidate()
                        }
                    })
                    .setNegativeButton(android.R.string.no, DialogInterface.OnClickListener { _, _ ->
                        // do nothing
                    })
                    .show()
            }
        }
        // Handled items still fall through to the superclass, which also covers the home/up
        // button.
        return super.onOptionsItemSelected(item)
    }

    private fun setupActionBar() {
        val arrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_24dp)
        arrow?.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(arrow)
    }

    private fun setupGame(coloring: Coloring) {
        val drawable = coloring.drawable

        // The cast assumes the repository always supplies a `BitmapDrawable`.
        val bitmap = (drawable as BitmapDrawable).bitmap

        gameView = PixelGridView(this)
        gameView.id = R.id.view_game
        gameView.setBitmaps(bitmap, BitmapColors.extractColors(bitmap), coloring.array)

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // pre-KitKat
            gameView.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        }

        val bmpWidth = bitmap.width
        val bmpHeight = bitmap.height

        val pixels = IntArray(bmpWidth * bmpHeight)
        bitmap.getPixels(pixels, 0, bmpWidth, 0, 0, bmpWidth, bmpHeight)

        // Palette colors are the distinct non-white, non-transparent pixels in row-major order of
        // first appearance, and each one's number is its index plus one. Example: pixels [WHITE,
        // red, blue, red] give [red, blue], so `colors` is [(1, red), (2, blue)].
        val colorValues = pixels.distinct().filter { it != Color.WHITE && it != Color.TRANSPARENT }
        val colors = colorValues.mapIndexed { index, c -> index + 1 to c }
        val (map, count) = computeColorMap(bmpWidth, bmpHeight, bitmap, colors)

        val colorNos = ArrayList(colorValues)
        // Putting TRANSPARENT at position 0 makes adapter positions match color numbers: position
        // 1 is color 1, and so on.
        colorNos.add(0, Color.TRANSPARENT)
        colorsAdapter = ColorsAdapter(colorNos)
        colorsAdapter?.let {
            it.setOnColorSelectListener(object : ColorsAdapter.ColorSelectListener {
                override fun onColorSelected(color: Int) {
                    gameView.setDrawingColor(color)
                }
            })
        }

        gameView.setCellListener(CellListenerImpl())
        gameView.setColorNumbers(map, count)

        val colorsView = ColorsView(this)
        colorsView.id = R.id.view_colors_switch
        colorsView.setAdapter(colorsAdapter)
        ViewCompat.setBackground(colorsView, ContextCompat.getDrawable(this, R.drawable.ic_colors_list_bg))

        var actionBarHeight = 0
        val tv = TypedValue()
        // If the theme does not resolve `actionBarSize`, the padding stays 0 and the grid starts
        // at the top edge.
        if (theme.resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, resources.displayMetrics)
        }

        layout.setPadding(0, actionBarHeight, 0, 0)
        layout.addView(gameView)
        // The banner is added before the palette because the palette's layout params place it
        // above `R.id.view_banner`.
        setupBanner()
        layout.addView(colorsView, createColorsLayoutParams())
    }

    private var colorsAdapter: ColorsAdapter? = null

    /**
     * Pins the palette to the left edge, directly above the banner.
     */
    fun createColorsLayoutParams(): RelativeLayout.LayoutParams {
        val lp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT)
        lp.addRule(RelativeLayout.ABOVE, R.id.view_banner)
        return lp
    }

    private fun setupBanner() {
        // The banner and the start-count interstitial appear only when the in-app purchase is
        // absent.
        if (!coloringApp.prefs.isInAppPurchased()) {
            adView = AdView(this)
            adView.id = R.id.view_banner
            adView.adUnitId = getString(R.string.admob_banner_id)
            adView.adSize = AdSize.BANNER
            adView.loadAd(AdRequest.Builder().build())
            ViewCompat.setBackground(adView, ColorDrawable(Color.WHITE))

            layout.addView(adView, createBannerLayoutParams())

            val interstitialAd = coloringApp.interstitialAd
            if (interstitialAd != null) {
                // `onCreate` has already incremented the start count, so the interstitial shows on
                // the 3rd, 6th, 9th start and so on, if the ad exists.
                if (coloringApp.prefs.getColoringStartCount() % 3 == 0) {
                    if (!coloringApp.prefs.isInAppPurchased()) {
                        interstitialAd.show()
                    }
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()

        backPressed = false

        // Only one timer exists at a time; `onStop` unsubscribes and clears it, so each start
        // creates a new one.
        if (timerSubscription == null) {
            // saves the work every 10 seconds
            timerSubscription = Observable.interval(10L, TimeUnit.SECONDS).compose()
                    .subscribeBy({
                        saveWork()
                    }, {
                        it.printStackTrace()
                    })
        }
    }

    override fun onStop() {
        super.onStop()

        timerSubscription?.unsubscribe()
        timerSubscription = null

        // After a back press, `onBackPressed` has already started a save with its own callback.
        if (!backPressed) {
            saveWorkThen {
                // do nothing on activity stop
            }
        }
    }

    override fun onBackPressed() {
        backPressed = true

        // Navigation waits until the saver invokes the callback, or happens at once if no work was
        // loaded.
        saveWorkThen {
            super.onBackPressed()
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)

        ActivityHelper.setFullscreen(this, hasFocus)
    }

    private fun saveWorkThen(function: () -> Unit) {
        // `apply` returns its non-null receiver, so the elvis branch runs `function` directly only
        // when `currentWork` is null.
        currentWork?.apply {
            // The grid's current cells are copied into the work before the saver gets it, so the
            // saved state matches what is on screen.
            array = gameView.coloredCells
            saver?.saveColoring(this@apply, function)
        } ?: function()
    }

    private fun saveWork() {
        currentWork?.apply {
            array = gameView.coloredCells
            saver?.onColoringChanged(this@apply)
        }
    }

    /**
     * Builds a per-pixel number map indexed [x][y]. Cells stay 0 for white or transparent pixels,
     * and `count` is the number of cells that must be colored. Every other pixel's color comes
     * from the same bitmap that produced `colors`, so `first` looks up that color's number.
     */
    private fun computeColorMap(
            bmpWidth: Int,
            bmpHeight: Int,
            bitmap: Bitmap,
            colors: List<Pair<Int, Int>>): Pair<Array<IntArray>, Int> {
        var count = 0
        // Example: a 2×1 bitmap of [red, white] with red as number 1 gives map[0][0] = 1,
        // map[1][0] = 0 and count 1.
        val map = Array(bmpWidth) { IntArray(bmpHeight) }
        for (x in 0 until bmpWidth) {
            for (y in 0 until bmpHeight) {
                val color = bitmap.getPixel(x, y)
                if (color == Color.WHITE || color == Color.TRANSPARENT) {
                    // do nothing
                } else {
                    val colorNo = colors.first { it.second == color }
                    map[x][y] = colorNo.first
                    count++
                }
            }
        }
        return Pair(map, count)
    }

    fun createBannerLayoutParams(): RelativeLayout.LayoutParams {
        val lp = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // The banner spans the full width along the bottom, so the palette sits above it.
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        return lp
    }


    private fun loadWork(): Observable<Coloring> {
        // Also fills `name`, which `FinishActivity.start` uses later; the extra keys must match
        // those written by `start`.
        name = intent.getStringExtra("name")
        val hasProcess = intent.getBooleanExtra("has_process", false)
        return repository.loadColoring(name, hasProcess)
    }

    /**
     * Receives every filled cell as (x, y, color) from `onCellFilled`.
     */
    private val history = DrawingQueue()

    private fun showHelpDialog() {
        val dialog = AlertDialog.Builder(this, R.style.ColoringAlertDialogTheme)
                .setMessage(getString(R.string.long_tap_tip))
                .setPositiveButton(android.R.string.ok, null)
        dialog.create().show()
    }

    private inner class CellListenerImpl : PixelGridView.CellListener {

        override fun onCellFilled(x: Int, y: Int, color: Int) {
            history.addDrawing(x, y, color)

            val prefs = coloringApp.prefs
            prefs.incrementColoredCellsCount()
            // The check is for equality, so the tip appears only once, at the fifth colored cell
            // counted in prefs.
            if (prefs.getColoredCellsCount() == 5) {
                showHelpDialog()
            }
        }

        /**
         * Shows OK and sets the flag before opening the finish screen, so returning to this screen
         * still offers OK.
         */
        override fun onAllCellsColored() {
            okMenuItem?.isVisible = true
            allColored = true
            FinishActivity.start(this@ColoringActivity, name)
        }

        /**
         * Called when the grid is no longer complete, for example after a cell changes; it hides
         * OK and clears the flag.
         */
        override fun onIncomplete() {
            okMenuItem?.isVisible = false
            allColored = false
        }

        override fun onColorPicked(colorIndex: Int) {
            // Keeps the palette's selection in step with a color picked from the grid.
            colorsAdapter?.selectColor(colorIndex)
        }
    }

    companion object {
        /**
         * Packs the two extras under the keys that `loadWork` reads back.
         */
        fun start(context: Context, hasProcess: Boolean, name: String) {
            context.startActivity(
                    Intent(context, ColoringActivity::class.java)
                            .putExtra("has_process", hasProcess)
                            .putExtra("name", name)
            )
        }
    }
}
