package anime.color.bynumber.sandbox.ui.finish

import anime.color.bynumber.sandbox.base.MvpContract
import anime.color.bynumber.sandbox.ui.myworks.Coloring

interface FinishContract{

    /**
     * Typed on this contract's View, so the presenter can call the finish-screen view methods.
     */
    interface Presenter:MvpContract.Presenter<View>{

        fun loadColoring(name:String)

        fun onMenuClicked()

        fun onShareClicked()
    }

    interface View:MvpContract.View{
        fun showColoring(coloring:Coloring)
        fun shareColoring(coloring:Coloring)
        fun navigateToMyWorks()
    }
}
