/*
 * Connects NearbyFragment to the RxBusHelper default bus. register subscribes three consumers,
 * keyed by event class Integer, ToTopEvent and TaInfoChangedEvent, that forward to filter,
 * scroolToTop and taInfoChanged on the stored instance. All three disposables go into one
 * CompositeDisposable, which unRegister disposes in a single step.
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

public class NearbyFragment_RxBusProxy implements RxBusProxy<NearbyFragment> {

    /**
     * Holds every subscription made by register. It is recreated if absent or already disposed, so
     * register can run again after unRegister.
     */
    protected CompositeDisposable compositeDisposable;
    protected NearbyFragment sourceInstance;

    @SuppressWarnings("unchecked")
    @Override
    public CompositeDisposable register(NearbyFragment source) {
        sourceInstance = source;

        // Schedulers.trampoline() runs each handler on the thread that posted, queued after any
        // work that thread is already running, so a post from the UI thread is handled on it.
        Disposable filter_disposable = RxBusHelper.getDefault().register(
                java.lang.Integer.class,
                new Consumer<Integer>() {
                    @Override
                    public void accept(Integer  o) throws Exception {
                        // The Integer is unboxed into filter's int parameter; the fragment decides
                        // which tag values matter.
                        sourceInstance.filter(o);
                    }
                }, Schedulers.trampoline());

        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        compositeDisposable.add(filter_disposable);

        Disposable scroolToTop_disposable = RxBusHelper.getDefault().register(
                ToTopEvent.class,
                new Consumer<ToTopEvent>() {
                    @Override
                    public void accept(ToTopEvent  o) throws Exception {
                        sourceInstance.scroolToTop(o);
                    }
                }, Schedulers.trampoline());

        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        compositeDisposable.add(scroolToTop_disposable);

        Disposable taInfoChanged_disposable = RxBusHelper.getDefault().register(
                TaInfoChangedEvent.class,
                new Consumer<TaInfoChangedEvent>() {
                    @Override
                    public void accept(TaInfoChangedEvent  o) throws Exception {
                        sourceInstance.taInfoChanged(o);
                    }
                }, Schedulers.trampoline());

        if (compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        compositeDisposable.add(taInfoChanged_disposable);

        return compositeDisposable;

    }

    @Override
    public void unRegister() {
        // A second dispose is skipped. After dispose, no bus event is forwarded to sourceInstance.
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
