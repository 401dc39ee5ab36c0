/*
 * Ties a presenter's view binding to the activity lifecycle. Subclasses build their dependencies
 * in onCreate, the activity attaches itself as the view in onStart, and it detaches in onStop.
 */
package anime.color.bynumber.sandbox.base

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import anime.color.bynumber.sandbox.base.MvpContract.Presenter
import anime.color.bynumber.sandbox.base.MvpContract.View

abstract class MvpActivity<V:View>: AppCompatActivity(), View {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initDependencies()
    }

    protected abstract fun getMvpPresenter():Presenter<V>

    protected abstract fun initDependencies()

    override fun onStart() {
        super.onStart()
        // This unchecked cast only works if each subclass implements V itself, and getMvpPresenter
        // must already return a presenter that initDependencies created.
        getMvpPresenter().attach(this as V)
    }

    override fun onStop() {
        super.onStop()
        getMvpPresenter().detach()
    }
}
