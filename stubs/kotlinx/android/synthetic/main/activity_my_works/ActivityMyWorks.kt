// Stand-in for the view accessors that the Kotlin Android Extensions plugin generated for the
// layout activity_my_works; today's Kotlin compiler no longer has that plugin.
package kotlinx.android.synthetic.main.activity_my_works

import android.app.Activity
import android.support.design.widget.NavigationView
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.widget.ProgressBar
import anime.color.bynumber.R

/**
 * Each access calls findViewById again, while the plugin's accessors cache each view per activity.
 */
val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)

val Activity.drawer_layout: DrawerLayout get() = findViewById(R.id.drawer_layout)

val Activity.nav_view: NavigationView get() = findViewById(R.id.nav_view)

val Activity.works_list: RecyclerView get() = findViewById(R.id.works_list)

val Activity.progress: ProgressBar get() = findViewById(R.id.progress)
