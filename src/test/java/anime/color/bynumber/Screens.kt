/*
 * Shared helpers that run the app under Robolectric for the tests: launching the gallery and
 * waiting for its list, clicking items and works, following the last started activity, opening a
 * coloring and waiting until its grid has a size, tapping cells by grid coordinates, and reading
 * bitmaps and logs. Work that finishes later is waited for by stepping the main looper in
 * idleUntil.
 */
package anime.color.bynumber

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Looper
import android.os.SystemClock
import android.support.v7.graphics.drawable.DrawableWrapper
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import anime.color.bynumber.sandbox.ColoringActivity
import anime.color.bynumber.sandbox.ColoringApplication
import anime.color.bynumber.sandbox.ui.myworks.ListItem
import anime.color.bynumber.sandbox.ui.myworks.MyWorksActivity
import anime.color.bynumber.sandbox.ui.myworks.adapter.MyWorksAdapter
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLog
import java.time.Duration

// Drives the app as a user does, from the launcher activity that the manifest names.

val app get() = RuntimeEnvironment.getApplication() as ColoringApplication

/**
 * Runs the main looper's tasks that are due now, without advancing its clock.
 */
fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper, while the io threads work, until [done] holds. */
fun idleUntil(done: () -> Boolean) {
    // Polls for at most five seconds of wall time, then fails with "timed out".
    val deadline = System.currentTimeMillis() + 5000
    while (true) {
        // Each round advances the looper's clock by 50 ms, so delayed posts such as animations
        // move forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // The short real sleep gives background threads time to post their results.
        Thread.sleep(10)
    }
}

/** The launcher activity, built from the intent that the manifest resolves to. */
fun launcher(): ActivityController<MyWorksActivity> =
        Robolectric.buildActivity(MyWorksActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName))

fun launchApp(): ActivityController<MyWorksActivity> {
    val controller = launcher().setup()
    // setup runs create through resume, and the list fills later, so this waits for its first
    // item.
    idleUntil { list(controller.get()).adapter!!.itemCount > 0 }
    return controller
}

fun list(gallery: Activity): RecyclerView = gallery.findViewById(R.id.works_list)

fun clickItem(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()

fun clickWork(gallery: MyWorksActivity, name: String) {
    val items = (list(gallery).adapter as MyWorksAdapter).items
    // indexOfFirst gives -1 for an unknown name, and the holder lookup then throws.
    clickItem(list(gallery), items.indexOfFirst { (it as? ListItem.ColoringItem)?.name == name })
}

/** Starts the activity that the app asked for last, which must be of [type]. */
fun <T : Activity> follow(type: Class<T>): ActivityController<T> {
    val intent = shadowOf(app).nextStartedActivity
    // Fails the test when the last started activity is of another type.
    assertEquals(type.name, intent.component?.className)
    return Robolectric.buildActivity(type, intent).setup()
}

fun openColoring(name: String): ActivityController<ColoringActivity> {
    clickWork(launchApp().get(), name)
    val coloring = follow(ColoringActivity::class.java)
    // A width above zero means the grid exists and has been laid out, so tapCell can work out cell
    // sizes.
    idleUntil { (coloring.get().findViewById<View>(R.id.view_game)?.width ?: 0) > 0 }
    return coloring
}

/** Taps, or long-taps, cell [x], [y] of a grid of [columns] by [rows]. */
fun tapCell(grid: View, columns: Int, rows: Int, x: Int, y: Int, long: Boolean = false) {
    // Uses the same square cell size as the grid and taps the centre of the cell; for example,
    // cell 1,3 at size 80 is tapped at (120, 280).
    val size = minOf(grid.width.toFloat() / columns, grid.height.toFloat() / rows)
    val time = SystemClock.uptimeMillis()
    val px = (x + 0.5f) * size
    val py = (y + 0.5f) * size
    grid.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, px, py, 0))
    // Holding the press past the long-press timeout lets the detector fire its long press before
    // the up event arrives.
    if (long) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100L))
    grid.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px, py, 0))
    idle()
}

/**
 * Unwraps one DrawableWrapper layer down to its BitmapDrawable; any other kind of drawable makes
 * the cast throw.
 */
fun bitmapOf(drawable: Drawable) = ((drawable as DrawableWrapper).wrappedDrawable as BitmapDrawable).bitmap

fun logs(tag: String) = ShadowLog.getLogsForTag(tag).map { it.msg }
