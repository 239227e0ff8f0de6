/*
 * Stand-in for the eggsy RxBus: what a <Class>_RxBusProxy offers. register subscribes the source's
 * handlers on the bus; unRegister ends those subscriptions.
 */
package com.eggsy.rxbus.internal;

import io.reactivex.disposables.CompositeDisposable;

public interface RxBusProxy<T> {

    CompositeDisposable register(T source);

    void unRegister();
}
