/*
 * Routes each TaInfoChangedEvent posted on the default RxBusHelper bus to the bound
 * LikeMeFragment's taInfoChanged handler. register binds the fragment and subscribes, passing
 * Schedulers.trampoline, which runs work on the calling thread. It returns the shared
 * CompositeDisposable, and unRegister disposes that same container to stop delivery.
 */
package com.ixnolix.base.person.fragment;

import com.eggsy.rxbus.RxBusHelper;
import com.eggsy.rxbus.internal.RxBusProxy;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LikeMeFragment_RxBusProxy implements RxBusProxy<LikeMeFragment> {
    protected LikeMeFragment sourceInstance;
    protected CompositeDisposable compositeDisposable;

    public LikeMeFragment_RxBusProxy() {}

    @Override
    public CompositeDisposable register(LikeMeFragment instance) {
        // The consumer reads sourceInstance at delivery time, so binding another fragment later
        // redirects events already subscribed.
        sourceInstance = instance;

        Disposable taInfoChanged_disposable = RxBusHelper.getDefault()
        .register(TaInfoChangedEvent.class,new Consumer<TaInfoChangedEvent>(){
             @Override 
             public void accept(TaInfoChangedEvent event) throws Exception{
                 LikeMeFragment_RxBusProxy.this.sourceInstance.taInfoChanged(event);
             }
         },Schedulers.trampoline());

        // A disposed composite cannot accept new entries, so a register after unRegister starts a
        // fresh container. A second register without unRegister adds another subscription to the
        // same container, and each event is then delivered once per subscription.
        if(compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        compositeDisposable.add(taInfoChanged_disposable);

        return compositeDisposable;
    }

    @Override
    public void unRegister() {

        if (compositeDisposable!= null && !compositeDisposable.isDisposed()) {
           compositeDisposable.dispose();
        }
    }

}
