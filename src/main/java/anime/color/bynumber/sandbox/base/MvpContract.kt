/*
 * Declares a marker view type and a presenter that binds to and unbinds from one view.
 */
package anime.color.bynumber.sandbox.base

interface MvpContract{

    interface View

    interface Presenter<in V: View>{

        fun attach(view: V)

        fun detach()

    }

}
