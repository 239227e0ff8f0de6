/*
 * Binds a PersonListFragment to the default RxBusHelper bus. register subscribes to Integer events
 * and passes each one to the fragment's onInfoChanged, and unRegister disposes every subscription
 * collected so far.
 */
package com.ixnolix.base.person.fragment;

import com.eggsy.rxbus.RxBusHelper;
import com.eggsy.rxbus.internal.RxBusProxy;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PersonListFragment_RxBusProxy implements RxBusProxy<PersonListFragment> {


    protected PersonListFragment sourceInstance;
    protected CompositeDisposable compositeDisposable;


    @Override
    public CompositeDisposable register(PersonListFragment sourceInstance) {
        this.sourceInstance = sourceInstance;

        
        // Trampoline runs the consumer on the thread that posts the event, queued behind any work
        // already running there.
        Disposable onInfoChanged_disposable = RxBusHelper.getDefault().register(Integer.class, new Consumer<Integer>() {
            @Override
            public void accept(Integer aInteger) throws Exception {
                PersonListFragment_RxBusProxy.this.sourceInstance.onInfoChanged(aInteger);
            }
        }, Schedulers.trampoline());


        // A disposed CompositeDisposable would dispose the new subscription at once, so a fresh
        // one is made when registering again after unRegister.
        if(compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(onInfoChanged_disposable);
        
        return compositeDisposable;
    }

    @Override
    public void unRegister() {
        if(compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
