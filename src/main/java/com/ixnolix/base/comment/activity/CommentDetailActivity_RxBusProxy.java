/*
 * Links a CommentDetailActivity to the bus. register subscribes a consumer that passes each
 * TaInfoChangedEvent to the activity's taInfoChanged and keeps that subscription in a
 * CompositeDisposable. unRegister disposes it.
 */
package com.ixnolix.base.comment.activity;

import com.eggsy.rxbus.RxBusHelper;
import com.eggsy.rxbus.internal.RxBusProxy;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

@SuppressWarnings("ALL")
public class CommentDetailActivity_RxBusProxy implements RxBusProxy<CommentDetailActivity> {
    protected CompositeDisposable compositeDisposable;
    protected CommentDetailActivity sourceInstance;

    @SuppressWarnings("unchecked")
    @Override
    public CompositeDisposable register(CommentDetailActivity source) {
        sourceInstance = source;

        // Schedulers.trampoline queues the handler on the thread that posts the event, so
        // taInfoChanged runs on the caller's thread.
        Disposable taInfoChanged_disposable = RxBusHelper.getDefault()
                .register(TaInfoChangedEvent.class, new Consumer<TaInfoChangedEvent>() {
                    @Override
                    public void accept(TaInfoChangedEvent o) throws Exception {
                        sourceInstance.taInfoChanged(o);
                    }
                }, Schedulers.trampoline());

        // A disposed CompositeDisposable rejects additions, so a new one is made after unRegister,
        // which lets the proxy register again.
        if(compositeDisposable == null || compositeDisposable.isDisposed()) {
            compositeDisposable = new CompositeDisposable();
        }

        compositeDisposable.add(taInfoChanged_disposable);

        return compositeDisposable;
    }

    @Override
    public void unRegister() {
        if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }
}
