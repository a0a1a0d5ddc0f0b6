/*
 * A process-wide event bus: posts wrap a type and optional data in an RxEvent, and subscribers
 * filter by type and receive events on the main thread.
 */
package com.gh.zqzs.common.rxbus

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

object RxBus {
    private val bus: Subject<Any> = PublishSubject.create<Any>().toSerialized()

    /**
     * The cast applies to the RxEvent object itself, not to its data.
     */
    fun <T> toObservable(type: RxEvent.Type, clazz: Class<T>): Observable<T> {
        return bus.ofType(RxEvent::class.java)
                .filter { it.type == type }
                .cast(clazz)
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun post(type: RxEvent.Type) {
        bus.onNext(RxEvent(type, null))
    }

    fun postWithData(type: RxEvent.Type, data: Any) {
        bus.onNext(RxEvent(type, data))
    }
}
