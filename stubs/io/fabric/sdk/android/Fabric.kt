// Stand-in for Fabric, the crash-report and analytics service that no registry here serves: it only
// logs which kits the app starts.
package io.fabric.sdk.android

import android.content.Context
import android.util.Log

object Fabric {

    fun with(context: Context, vararg kits: Any) {
        Log.i("Fabric", "started " + kits.joinToString { it.javaClass.simpleName })
    }
}
