/*
 * Fulfils the Model contract by returning the repository's loadMyWorks stream unchanged.
 */
package anime.color.bynumber.sandbox.ui.myworks

import anime.color.bynumber.sandbox.ColoringRepository
import rx.Observable

class WorksModel(private val repository: ColoringRepository) :
    MyWorksContract.Model {

    override fun loadColorings(): Observable<List<Coloring>> =
        repository.loadMyWorks()
}
