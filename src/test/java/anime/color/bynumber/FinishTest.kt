/*
 * Runs the finish screen for the heart coloring: the coloured image over a grey copy that fades
 * out, the analytics event, returning to the gallery by the menu button or by back, and sharing
 * through a content URI whose bytes equal the bundled asset.
 */
package anime.color.bynumber

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.widget.ImageView
import anime.color.bynumber.sandbox.ui.finish.FinishActivity
import anime.color.bynumber.sandbox.ui.myworks.MyWorksActivity
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler

/** The finish screen and sharing from it. */
@RunWith(RobolectricTestRunner::class)
class FinishTest {

    /**
     * Opens the finish screen from a started gallery, then waits for the coloured image, because
     * idleUntil has to step the looper while the loading work completes.
     */
    private fun openFinish(): FinishActivity {
        FinishActivity.start(launchApp().get(), "heart")
        val finish = follow(FinishActivity::class.java).get()
        idleUntil { finish.findViewById<ImageView>(R.id.iv_coloring).drawable != null }
        return finish
    }

    @Test
    fun fadesTheImageInFromGreyAndReturnsToTheGallery() {
        val finish = openFinish()
        val grey = finish.findViewById<ImageView>(R.id.iv_grayscale)
        assertEquals(0xFFE53935.toInt(), bitmapOf(finish.findViewById<ImageView>(R.id.iv_coloring).drawable).getPixel(2, 2))
        val greyPixel = bitmapOf(grey.drawable).getPixel(2, 2)
        // Equal red, green and blue show that the pixel is grey.
        assertTrue(Color.red(greyPixel) == Color.green(greyPixel) && Color.green(greyPixel) == Color.blue(greyPixel))
        // The fade ends when the grey image is fully transparent.
        idleUntil { grey.alpha == 0f }
        assertEquals(listOf("coloring_finished {name=heart}"), logs("Answers"))

        // The menu button and back both start the gallery activity.
        finish.findViewById<ImageView>(R.id.btn_menu).performClick()
        assertEquals(MyWorksActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        finish.onBackPressed()
        assertEquals(MyWorksActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @After
    fun resetSchedulers() = RxJavaHooks.reset()

    @Test
    fun shareBeforeTheImageLoadsDoesNothing() {
        FinishActivity.start(launchApp().get(), "heart")
        // The scheduler is swapped after the gallery has launched but before the finish screen is
        // set up, so only the finish screen's image load is held back.
        RxJavaHooks.setOnIOScheduler { TestScheduler() }
        follow(FinishActivity::class.java).get().findViewById<ImageView>(R.id.btn_share).performClick()
        // With no image loaded, share starts no activity.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun sharesTheImageThatImageProviderServes() {
        openFinish().findViewById<ImageView>(R.id.btn_share).performClick()
        val chooser = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(app.getString(R.string.share_text)))
        val uri = share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream is a content URI of the app's own authority, named after the coloring.
        assertEquals("content://anime.color.bynumber/heart.png", uri.toString())

        // Reading through the content resolver must give the same bytes as the asset, while an
        // unknown name gives null.
        val served = app.contentResolver.openAssetFileDescriptor(uri, "r")!!.createInputStream().readBytes()
        assertArrayEquals(app.assets.open("colorings/heart.png").readBytes(), served)
        assertNull(app.contentResolver.openAssetFileDescriptor(Uri.parse("content://anime.color.bynumber/none.png"), "r"))
    }
}
