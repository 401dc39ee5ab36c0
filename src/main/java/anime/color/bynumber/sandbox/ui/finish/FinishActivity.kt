/*
 * Shows a finished coloring. In onCreate the activity reads the coloring name from the launching
 * intent and asks the presenter to load it. When the presenter calls showColoring, a grayscale
 * copy is faded out while the colored image stays. The share and menu buttons forward to the
 * presenter, which calls back shareColoring or navigateToMyWorks. The presenter only sees this
 * activity as its view between onStart and onStop, so callbacks outside that window are dropped.
 */
package anime.color.bynumber.sandbox.ui.finish

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.widget.ImageButton
import android.widget.ImageView
import anime.color.bynumber.R
import anime.color.bynumber.sandbox.AntialiasDrawable
import anime.color.bynumber.sandbox.ColoringApplication
import anime.color.bynumber.sandbox.base.MvpActivity
import anime.color.bynumber.sandbox.base.MvpContract
import anime.color.bynumber.sandbox.c.ActivityHelper
import anime.color.bynumber.sandbox.c.BitmapColors
import anime.color.bynumber.sandbox.ui.myworks.Coloring
import anime.color.bynumber.sandbox.ui.myworks.MyWorksActivity
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.CustomEvent

class FinishActivity: MvpActivity<FinishContract.View>(),FinishContract.View {

    /**
     * Assigned in initDependencies, which MvpActivity.onCreate calls; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: FinishContract.Presenter

    override fun getMvpPresenter(): MvpContract.Presenter<FinishContract.View> = presenter

    override fun initDependencies() {
        presenter = FinishPresenter((application as ColoringApplication).repository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before setContentView because it requests the no-title window feature.
        ActivityHelper.applyFullscreen(this)
        setContentView(R.layout.activity_finish_screen)
        val arrow = ContextCompat.getDrawable(this, R.drawable.ic_arrow_up_24dp)
        arrow?.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP)
        supportActionBar?.setHomeAsUpIndicator(arrow)

        // Supplied by start.
        val name = intent.getStringExtra(EXTRA_NAME)
        // If the extra is missing, getStringExtra yields null, and passing it to the non-null name
        // parameter throws.
        presenter.loadColoring(name)

        findViewById<ImageButton>(R.id.btn_share).setOnClickListener({ presenter.onShareClicked() })
        findViewById<ImageButton>(R.id.btn_menu).setOnClickListener({ presenter.onMenuClicked() })
        com.a.a.b.b(this)
        Answers.getInstance().logCustom(CustomEvent("coloring_finished").putCustomAttribute("name", intent.getStringExtra(EXTRA_NAME)))
    }

    override fun showColoring(coloring: Coloring) {
        // Throws ClassCastException unless the drawable is a BitmapDrawable. Both image views get
        // the picture, and the grayscale one then fades to alpha 0 over 1000 ms.
        val sourceBitmap = (coloring.drawable as BitmapDrawable).bitmap
        val grayscaleBitmap = BitmapColors.toGrayscale(sourceBitmap)
        val grayscaleDrawable = AntialiasDrawable(BitmapDrawable(resources,grayscaleBitmap))

        findViewById<ImageView>(R.id.iv_grayscale).setImageDrawable(grayscaleDrawable)
        findViewById<ImageView>(R.id.iv_coloring).setImageDrawable(AntialiasDrawable(coloring.drawable))
        findViewById<ImageView>(R.id.iv_grayscale).animate().alpha(0f).setDuration(1000).start()
    }


    override fun navigateToMyWorks() {
        startActivity(Intent(this,MyWorksActivity::class.java))
    }

    override fun shareColoring(coloring: Coloring) {
        Answers.getInstance().logCustom(CustomEvent("coloring_share").putCustomAttribute("name", intent.getStringExtra(EXTRA_NAME)))
        val fileUri = Uri.parse("content://anime.color.bynumber/${coloring.name}.png")

        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "image/*"
        shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text)+" https://app.example/download")

        startActivity(Intent.createChooser(shareIntent, getString(R.string.share_title)))
    }


    /**
     * super is not called, so the default back handling is skipped. This activity stays in the
     * back stack beneath the newly started MyWorksActivity.
     */
    override fun onBackPressed() {
        startActivity(Intent(this,MyWorksActivity::class.java))
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Each time focus returns, the hide flags are applied again; losing focus does nothing.
        ActivityHelper.setFullscreen(this,hasFocus)
    }

    companion object {
        /**
         * The intent key shared by start and by the reads in onCreate and shareColoring.
         */
        private val EXTRA_NAME = "name"

        /**
         * Launches this screen with the name of the coloring it will load.
         */
        fun start(context: Context, name: String) {
            context.startActivity(Intent(context, FinishActivity::class.java).putExtra(EXTRA_NAME, name))
        }
    }
}
