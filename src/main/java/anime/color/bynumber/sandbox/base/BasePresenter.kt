/*
 * Holds the attached view as nullable state that attach sets and detach clears, so subclasses must
 * null-check view before calling it.
 */
package anime.color.bynumber.sandbox.base

import anime.color.bynumber.sandbox.base.MvpContract.Presenter
import anime.color.bynumber.sandbox.base.MvpContract.View

abstract class BasePresenter<V:View>:Presenter<V> {

    var view:V? = null
        private set

    override fun attach(view: V) {
        this.view = view
    }

    override fun detach() {
        this.view = null
    }
}
