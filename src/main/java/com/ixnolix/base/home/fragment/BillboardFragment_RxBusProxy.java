/*
 * Connects the bus to BillboardFragment's two handlers. register subscribes one consumer for
 * ToTopEvent and one for TaInfoChangedEvent on the default RxBusHelper, passing
 * Schedulers.trampoline() as the scheduler for each. Each consumer forwards its event to the
 * stored fragment. Both subscriptions go into one CompositeDisposable, so a single unRegister call
 * ends them together.
 */
package com.ixnolix.base.home.fragment;

import com.eggsy.rxbus.RxBusHelper;
import com.eggsy.rxbus.internal.RxBusProxy;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;
import com.ixnolix.base.home.rxbus.ToTopEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class BillboardFragment_RxBusProxy implements RxBusProxy<BillboardFragment> {
    protected CompositeDisposable compositeDisposable;
    protected BillboardFragment sourceInstance;

    @Override
    public CompositeDisposable register(final BillboardFragment source) {
        // The consumers read this field when an event arrives, not the parameter, so a later
        // register call redirects both subscriptions.
        sourceInstance = source;
        Disposable scroolToTop_disposable = RxBusHelper.getDefault()
                .register(ToTopEvent.class, new Consumer<ToTopEvent>() {
                    @Override
                    public void accept(final ToTopEvent o) throws Exception {
                        BillboardFragment_RxBusProxy.this.sourceInstance.scroolToTop(o);
                    }
                }, Schedulers.trampoline());

        // A CompositeDisposable that has already been disposed disposes anything added to it at
        // once. A fresh one is created here so that re-registering after unRegister works.
        if (this.compositeDisposable == null || this.compositeDisposable.isDisposed()) {
            this.compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(scroolToTop_disposable);

        Disposable taInfoChanged_disposable = RxBusHelper.getDefault()
                .register(TaInfoChangedEvent.class, new Consumer<TaInfoChangedEvent>() {
                    @Override
                    public void accept(final TaInfoChangedEvent o) throws Exception {
                        BillboardFragment_RxBusProxy.this.sourceInstance.taInfoChanged(o);
                    }
                }, Schedulers.trampoline());

        // After the check above, the composite is always non-null and live here, so this branch
        // does not create a new one.
        if (this.compositeDisposable == null || this.compositeDisposable.isDisposed()) {
            this.compositeDisposable = new CompositeDisposable();
        }
        compositeDisposable.add(taInfoChanged_disposable);

        return compositeDisposable;
    }

    @Override
    public void unRegister() {
        // After this dispose, the next register call sees a disposed composite and builds a new
        // one.
        if (this.compositeDisposable != null && !this.compositeDisposable.isDisposed()) {
            this.compositeDisposable.dispose();
        }
    }
}
