/*
 * Connects VisitorsActivity to the RxBus event stream. register subscribes to TaInfoChangedEvent
 * and forwards each event to the activity's taInfoChanged. It collects the subscription in a
 * CompositeDisposable, and unRegister disposes all of them at once.
 */
package com.ixnolix.base.person.activity;

import com.eggsy.rxbus.RxBusHelper;
import com.eggsy.rxbus.internal.RxBusProxy;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class VisitorsActivity_RxBusProxy implements RxBusProxy<VisitorsActivity> {

  protected VisitorsActivity sourceInstance;
  protected CompositeDisposable compositeDisposable;

  @Override
  public CompositeDisposable register(VisitorsActivity source) {
    sourceInstance = source;

    // The trampoline scheduler runs the handler on the thread that posts the event, in order,
    // instead of switching threads.
    Disposable taInfoChanged_disposable = RxBusHelper.getDefault().register(TaInfoChangedEvent.class, new io.reactivex.functions.Consumer<com.ixnolix.base.comment.helper.TaInfoChangedEvent>() {

      @Override
      public void accept(com.ixnolix.base.comment.helper.TaInfoChangedEvent o) throws Exception {
        sourceInstance.taInfoChanged(o);
      }
    }, Schedulers.trampoline());

    // A disposed CompositeDisposable disposes anything added to it, so after unRegister a new one
    // is created for the next register.
    if (compositeDisposable == null || compositeDisposable.isDisposed()) {
      compositeDisposable = new CompositeDisposable();
    }

    compositeDisposable.add(taInfoChanged_disposable);

    return compositeDisposable;
  }

  @Override
  public void unRegister() {
    // Disposing ends every subscription that register added.
    if (compositeDisposable != null && !compositeDisposable.isDisposed()) {
        compositeDisposable.dispose();
    }
  }
}
