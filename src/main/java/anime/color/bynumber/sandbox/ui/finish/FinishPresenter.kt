/*
 * Loads one coloring by name from the repository, keeps it and passes it to the attached view.
 * Menu clicks become navigation to the works list, and share clicks become a share request. Load
 * errors are only printed.
 */
package anime.color.bynumber.sandbox.ui.finish

import anime.color.bynumber.sandbox.ColoringRepository
import anime.color.bynumber.sandbox.base.BasePresenter
import anime.color.bynumber.sandbox.c.compose
import anime.color.bynumber.sandbox.ui.myworks.Coloring
import rx.lang.kotlin.subscribeBy

class FinishPresenter(private val repository: ColoringRepository)
    :BasePresenter<FinishContract.View>(), FinishContract.Presenter {

    /**
     * Set only when loading succeeds; until then onShareClicked does nothing.
     */
    var coloring:Coloring? = null

    override fun loadColoring(name: String) {
        // The subscription is not stored, so detach does not cancel it. The result is still saved
        // in coloring but reaches the screen only if a view is attached.
        repository.loadColoring(name,false)
            .compose()
            .subscribeBy(
                {
                    coloring = it
                    view?.showColoring(it)
                },
                { it.printStackTrace() }
            )
    }

    override fun onMenuClicked() {
        view?.navigateToMyWorks()
    }


    override fun onShareClicked() {
        // Needs both an attached view and a loaded coloring; if either is null, the click is
        // ignored.
        view?.let {
            view ->
            coloring?.let(view::shareColoring)
        }
    }

}
