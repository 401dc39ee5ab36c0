// Stand-in for the rate-dialog library, which no registry here serves, under the names the app
// calls: a small working replacement. It keeps the launch count and the first launch's time in
// preferences and asks for a rating once the configured days or launches are reached.
package com.a.a

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.app.AlertDialog

object b {

    private const val DAY_MILLIS = 24 * 60 * 60 * 1000L

    private var config: Config? = null

    /** The configuration: asks after [days] days or [launches] launches; a to e set the texts. */
    class Config(val days: Int, val launches: Int) {
        var title = 0
        var message = 0
        var ok = 0
        var no = 0
        var cancel = 0

        fun a(id: Int) { title = id }

        fun b(id: Int) { message = id }

        fun c(id: Int) { ok = id }

        fun d(id: Int) { no = id }

        fun e(id: Int) { cancel = id }
    }

    fun b_2(days: Int, launches: Int) = Config(days, launches)

    fun a(config: Config) {
        this.config = config
    }

    /** Counts a launch; the first one also stores the time the days are counted from. */
    fun a(context: Context) {
        val prefs = prefs(context)
        val editor = prefs.edit().putInt("launches", prefs.getInt("launches", 0) + 1)
        if (!prefs.contains("first_launch")) editor.putLong("first_launch", System.currentTimeMillis())
        editor.apply()
    }

    /** Shows the dialog when it is due. */
    fun b(context: Context) {
        val config = config ?: return
        val prefs = prefs(context)
        if (prefs.getBoolean("done", false)) return
        val days = (System.currentTimeMillis() - prefs.getLong("first_launch", System.currentTimeMillis())) / DAY_MILLIS
        if (prefs.getInt("launches", 0) < config.launches && days < config.days) return
        AlertDialog.Builder(context)
                .setTitle(config.title)
                .setMessage(config.message)
                .setPositiveButton(config.ok) { _, _ ->
                    prefs.edit().putBoolean("done", true).apply()
                    try {
                        context.startActivity(Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.packageName)))
                    } catch (e: ActivityNotFoundException) {
                    }
                }
                .setNegativeButton(config.no) { _, _ -> prefs.edit().putBoolean("done", true).apply() }
                .setNeutralButton(config.cancel) { _, _ ->
                    prefs.edit().remove("launches").remove("first_launch").apply()
                }
                .show()
    }

    private fun prefs(context: Context) = context.getSharedPreferences("rate_dialog", Context.MODE_PRIVATE)
}
