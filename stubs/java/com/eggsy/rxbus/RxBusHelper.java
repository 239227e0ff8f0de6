/*
 * Stand-in for the eggsy RxBus: the default bus, one subject that every posted event passes
 * through. A subscriber gets the events of its type on the scheduler it names.
 */
package com.eggsy.rxbus;

import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

public class RxBusHelper {

    private static final RxBusHelper DEFAULT = new RxBusHelper();

    private final Subject<Object> bus = PublishSubject.create().toSerialized();

    public static RxBusHelper getDefault() {
        return DEFAULT;
    }

    public <T> Disposable register(Class<T> eventType, Consumer<T> onEvent, Scheduler scheduler) {
        return bus.ofType(eventType).observeOn(scheduler).subscribe(onEvent);
    }

    void post(Object event) {
        bus.onNext(event);
    }
}
