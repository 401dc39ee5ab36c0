/*
 * Provides static helpers for activities: fullscreen window setup, immersive system UI, a storage
 * path lookup, and routing of billing setup and activity results to the application's billing
 * object. The billing calls take effect only when that object is an AndroidIaPurchaser.
 * applyFullscreen requests a window feature, so callers run it before setContentView.
 */
package anime.color.bynumber.sandbox.c

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import android.view.Window
import android.view.WindowManager
import com.coloring.inapplibrary.AndroidIaPurchaser
import anime.color.bynumber.sandbox.ColoringApplication

class ActivityHelper {
    companion object {
        fun applyFullscreen(activity: Activity) {
            setupWindow(activity)
            hideSystemUi(activity)
        }

        /**
         * Re-hides the system UI only when the window gains focus; losing focus leaves the flags
         * as they are.
         */
        fun setFullscreen(activity: Activity, fullscreen: Boolean) {
            if (fullscreen)
                hideSystemUi(activity)
        }

        fun handlePurchaseResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
            // Because of as?, a billing object of another type gives null, and the result is then
            // dropped.
            val purchaser = (activity.application as ColoringApplication).billing as? AndroidIaPurchaser
            purchaser?.onActivityResult(requestCode, resultCode, data)
        }

        fun getStorageDirectory(context: Context, type:String?): String {
            // Falls back to internal storage when getExternalFilesDir returns null, for example
            // when external storage is unavailable.
            return context.getExternalFilesDir(type)?.absolutePath ?: context.filesDir.absolutePath
        }

        fun setupWindow(activity: Activity) {
            // Android rejects requestWindowFeature once content has been set, so this must run
            // before setContentView.
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE)
            activity.window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN)
        }

        fun hideSystemUi(activity: Activity) {
            // The assignment replaces any visibility flags already on the decor view rather than
            // adding to them.
            activity.window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    or View.SYSTEM_UI_FLAG_FULLSCREEN)
        }

        fun initPurchaser(activity: Activity) {
            // Uses the same as? routing as handlePurchaseResult, so nothing is initialized unless
            // billing is an AndroidIaPurchaser.
            val purchaser = (activity.application as ColoringApplication).billing as? AndroidIaPurchaser
            purchaser?.initialize(activity)
        }
    }
}
