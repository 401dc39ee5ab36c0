/*
 * Runs the upstream work on the IO scheduler and delivers results on the Android main thread, for
 * both Observables and Completables.
 */
package anime.color.bynumber.sandbox.c

import rx.Completable
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers

fun <T> Observable<T>.compose() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.compose() = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
