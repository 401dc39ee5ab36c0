/*
 * Persists colorings in the background as they change and offers one final save. Each change goes
 * into a subject observed on the IO scheduler, so repository writes run off the caller's thread.
 * saveColoring stops that stream before its own write, and a later onColoringChanged subscribes
 * again.
 */
package anime.color.bynumber.sandbox

import anime.color.bynumber.sandbox.c.compose
import anime.color.bynumber.sandbox.ui.myworks.Coloring
import rx.Subscription
import rx.lang.kotlin.subscribeBy
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject

class ColoringAutoSaver(val repository: ColoringRepository) {

    /**
     * A PublishSubject drops items sent while nothing is subscribed, which is why
     * onColoringChanged subscribes before calling onNext.
     */
    private val changes = PublishSubject.create<Coloring>()

    private var subscription: Subscription? = null

    init {
        subscribeToChanges()
    }

    private fun subscribeToChanges() {
        // The null check keeps a single subscription, so each change is written once.
        if (subscription == null) {
            subscription = changes
                    .observeOn(Schedulers.io())
                    .subscribeBy({
                        repository.writeColoring(it)
                    }, StackTracePrinter)
        }
    }

    fun onColoringChanged(coloring: Coloring?) {
        if (coloring != null) {
            subscribeToChanges()
            changes.onNext(coloring)
        }
    }

    fun saveColoring(coloring: Coloring, onCompleted: () -> Unit) {
        // Unsubscribing first means changes still queued for the IO thread are not written after
        // this final save starts.
        subscription?.unsubscribe()
        subscription = null

        // Completion is reported on success and on error alike
        repository.saveColoring(coloring)
                .compose()
                .subscribeBy({
                    onCompleted()
                }, {
                    onCompleted()
                })
    }

    /**
     * The change stream's error handler prints the stack trace and does nothing else.
     */
    private object StackTracePrinter : (Throwable) -> Unit {
        override fun invoke(error: Throwable) {
            error.printStackTrace()
        }
    }
}
