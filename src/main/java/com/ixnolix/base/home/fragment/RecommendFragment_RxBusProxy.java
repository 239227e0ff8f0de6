/*
 * Subscribes a RecommendFragment to three event types on the default RxBus: Integer values go to
 * filter, ToTopEvent to scroolToTop and TaInfoChangedEvent to taInfoChanged, each handled on the
 * trampoline scheduler. register stores the fragment, gathers the three subscriptions into one
 * CompositeDisposable and returns it. unRegister disposes that container, which ends all three
 * subscriptions together.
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

@SuppressWarnings("all")
public class RecommendFragment_RxBusProxy implements RxBusProxy<RecommendFragment> {

	protected RecommendFragment sourceInstance;
	protected CompositeDisposable compositeDisposable;

	@Override
	public CompositeDisposable register(RecommendFragment source) {
		// The handlers read this field when an event arrives, not when they are created, so a
		// second register call also points the earlier subscriptions at the new fragment.
		sourceInstance = source;
		Disposable filter_disposable = RxBusHelper.getDefault()
				.register(
						Integer.class,
						new Consumer<Integer>() {
							@Override
							public void accept(Integer o) throws Exception {
								sourceInstance.filter(o);
							}
						}, Schedulers.trampoline());
		// A disposed CompositeDisposable disposes anything added to it, so after unRegister a
		// fresh container is made before the first subscription is added.
		if (compositeDisposable == null || compositeDisposable.isDisposed()) {
			compositeDisposable = new CompositeDisposable();
		}
		compositeDisposable.add(filter_disposable);
		Disposable scroolToTop_disposable = RxBusHelper
				.getDefault()
				.register(
						ToTopEvent.class,
						new Consumer<ToTopEvent>() {
							@Override
							public void accept(ToTopEvent o) throws Exception {
								sourceInstance.scroolToTop(o);
							}
						}, Schedulers.trampoline());
		if (compositeDisposable == null || compositeDisposable.isDisposed()) {
			compositeDisposable = new CompositeDisposable();
		}
		compositeDisposable.add(scroolToTop_disposable);
		Disposable taInfoChanged_disposable = RxBusHelper
				.getDefault()
				.register(
						TaInfoChangedEvent.class,
						new Consumer<TaInfoChangedEvent>() {
							@Override
							public void accept(TaInfoChangedEvent o)
									throws Exception {
								sourceInstance.taInfoChanged(o);
							}
						}, Schedulers.trampoline());
		if (compositeDisposable == null || compositeDisposable.isDisposed()) {
			compositeDisposable = new CompositeDisposable();
		}
		compositeDisposable.add(taInfoChanged_disposable);
		// The caller gets the same container that unRegister later disposes.
		return compositeDisposable;
	}

	@Override
	public void unRegister() {
		// The disposed container is kept in the field; the isDisposed checks in register replace
		// it on the next registration.
		if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
			compositeDisposable.dispose();
		}
	}
}
