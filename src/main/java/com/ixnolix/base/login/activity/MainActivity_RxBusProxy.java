/*
 * Subscribes a MainActivity to two event types on the default RxBusHelper bus, forwarding each
 * ToTopEvent to changeTopBtnVisible and each UnReadEvent to updateUnreadLabel. register stores the
 * activity and gathers both subscriptions into one CompositeDisposable, which it also returns, and
 * unRegister disposes that composite to end both. Handlers run on Schedulers.trampoline(), so they
 * execute on the thread that posts the event, not on a background pool.
 */
package com.ixnolix.base.login.activity;

import com.eggsy.rxbus.RxBusHelper;
import com.eggsy.rxbus.internal.RxBusProxy;
import com.ixnolix.base.home.rxbus.ToTopEvent;
import com.ixnolix.base.message.rxbus.UnReadEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MainActivity_RxBusProxy implements RxBusProxy<MainActivity> {

    protected MainActivity sourceInstance;
    protected CompositeDisposable compositeDisposable;

    public MainActivity_RxBusProxy() {
    }

    @Override
    public CompositeDisposable register(MainActivity source) {
        // Both consumers read this field when an event arrives, so it is set before either
        // subscription is made.
        this.sourceInstance = source;

		Disposable changeTopBtnVisible_disposable = RxBusHelper.getDefault().register(ToTopEvent.class, new Consumer<ToTopEvent>() {
            @Override
            public void accept(ToTopEvent o) throws Exception {
                sourceInstance.changeTopBtnVisible(o);
            }
        }, Schedulers.trampoline());
        // A disposed composite disposes anything added to it at once, so a new one is created;
        // this lets register work again after unRegister.
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(changeTopBtnVisible_disposable);

        Disposable updateUnreadLabel_disposable = RxBusHelper.getDefault().register(UnReadEvent.class, new Consumer<UnReadEvent>() {
            @Override
            public void accept(UnReadEvent o) throws Exception {
                sourceInstance.updateUnreadLabel(o);
            }
        }, Schedulers.trampoline());
        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(updateUnreadLabel_disposable);

        return compositeDisposable;
    }

    @Override
    public void unRegister(){
        // The null check covers unRegister being called before any register.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()){
            compositeDisposable.dispose();
        }
    }
}
