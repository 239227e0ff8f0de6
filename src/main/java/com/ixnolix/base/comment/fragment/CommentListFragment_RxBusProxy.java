/*
 * Connects CommentListFragment to the event bus. register subscribes one consumer for
 * TaInfoChangedEvent and one for CommentDeleteEvent, and each calls the matching handler on the
 * stored fragment. Both subscriptions go into one CompositeDisposable, which register returns and
 * unRegister disposes, ending delivery of both. Schedulers.trampoline runs each handler on the
 * thread that delivers the event.
 */
package com.ixnolix.base.comment.fragment;

import com.eggsy.rxbus.RxBusHelper;
import com.eggsy.rxbus.internal.RxBusProxy;
import com.ixnolix.base.comment.helper.CommentDeleteEvent;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class CommentListFragment_RxBusProxy implements RxBusProxy<CommentListFragment> {

    /**
     * 源实例
     */
    protected CommentListFragment sourceInstance;

    /**
     * 所有事件的容器
     */
    protected CompositeDisposable compositeDisposable;

    @Override
    public CompositeDisposable register(CommentListFragment source) {
        // The consumers read sourceInstance when an event arrives, not when they are built.
        // Registering again therefore points every live subscription from this proxy at the latest
        // fragment.
        this.sourceInstance = source;

        // Register TaInfoChangedEvent
        Disposable taInfoChangedDisposable
                = RxBusHelper.getDefault()
                .register(TaInfoChangedEvent.class,
                        new Consumer<TaInfoChangedEvent>() {
                            @Override
                            public void accept(TaInfoChangedEvent o)
                                    throws Exception {
                                CommentListFragment_RxBusProxy.this.sourceInstance
                                        .taInfoChanged(o);
                            }
                        },
                        Schedulers.trampoline());
        // A CompositeDisposable that has been disposed rejects new items by disposing them at
        // once. So a fresh container is made when register runs after unRegister.
        if (this.compositeDisposable == null
                || this.compositeDisposable.isDisposed()) {
            this.compositeDisposable = new CompositeDisposable();
        }
        this.compositeDisposable.add(taInfoChangedDisposable);


        // Register CommentDeleteEvent
        Disposable commentDeleteDisposable
                = RxBusHelper.getDefault()
                .register(CommentDeleteEvent.class,
                        new Consumer<CommentDeleteEvent>() {
                            @Override
                            public void accept(CommentDeleteEvent o)
                                    throws Exception {
                                CommentListFragment_RxBusProxy.this.sourceInstance
                                        .commentDelete(o);
                            }
                        },
                        Schedulers.trampoline());
        if (this.compositeDisposable == null
                || this.compositeDisposable.isDisposed()) {
            this.compositeDisposable = new CompositeDisposable();
        }
        this.compositeDisposable.add(commentDeleteDisposable);

        return this.compositeDisposable;
    }

    @Override
    public void unRegister() {
        if (this.compositeDisposable != null
                && !this.compositeDisposable.isDisposed()) {
            // Disposing ends both subscriptions. The disposed container stays in the field, and
            // the isDisposed check in register replaces it on the next registration.
            this.compositeDisposable.dispose();
        }
    }
}
