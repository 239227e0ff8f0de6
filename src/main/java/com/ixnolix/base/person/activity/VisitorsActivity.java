/*
 * Shows the visitors list as a paged, pull-to-refresh list. onCreate builds the views, wires this
 * activity as both refresh and load-more listener, starts a refresh and registers on RxBus. A
 * pull-down asks the presenter for page 1 with no max_time, and a pull-up asks for request_page +
 * 1 with the saved max_time. The endpoint is chosen by the cached request listener, which calls
 * getVisitors. getListSuccess and getListFailure then update the paging state, the adapter and the
 * pull mode. TaInfoChangedEvent events from the bus remove blocked users or update like flags in
 * the loaded list.
 */
package com.ixnolix.base.person.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eggsy.rxbus.RxBus;
import com.eggsy.rxbus.annotation.EventSubscribe;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.app.framework.api.bizs.impl.BaseRecordBiz;
import com.ixnolix.base.app.maker.PullMaker;
import com.ixnolix.base.comment.helper.TaInfoChangedEvent;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.person.adapter.VisitorsAdapter;
import com.ixnolix.base.person.api.presenter.VisitorsPresenter;
import com.ixnolix.base.person.api.views.IVisitorsView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshRecyclerView;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnLoadMoreListener;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnRefreshListener;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

public class VisitorsActivity extends BaseActivity implements IVisitorsView, OnRefreshListener<RecyclerView>, OnLoadMoreListener<RecyclerView>{

  protected PullToRefreshRecyclerView mListPsv = null;
  protected TextView mEmptyTv = null;
  protected VisitorsAdapter adapter = null;

  private VisitorsPresenter presenter = null;

  /**
   * Last page loaded successfully. It is set back to 1 on a successful refresh and raised by one
   * on each successful load-more, even one that returned nothing.
   */
  private int request_page = 1;
  /**
   * max_time from the last successful response. It is sent only with load-more requests; a refresh
   * sends null.
   */
  private String request_max_time = null;

  /**
   * Created on first use by setOnRequestCallListener and then reused for every request.
   */
  private BaseRecordBiz.OnRequestCallListener onRequestCallListener = null;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(setContentViewRes());
    super.initToolbar(R.string.text_person_102, true, false);
    initViews();
    setListeners();
    mListPsv.doRefreshing(true);
    // Paired with unRegister in onDestroy, so bus events stop reaching this activity once it is
    // destroyed.
    RxBus.register(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    RxBus.unRegister(this);
  }

  @Override
  protected int setTitleTextColor() {
    return R.color.color_333333;
  }

  protected void initViews() {
    mListPsv = findView(R.id.psv_list);
    PullMaker.setDefaultLabel(mListPsv);
    mEmptyTv = findView(R.id.tv_empty);
    if (setEmptyIcon() > 0) {
      Drawable drawable = getResources().getDrawable(setEmptyIcon());
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());// 设置图片宽高
      mEmptyTv.setCompoundDrawables(null, drawable, null, null);// 设置到控件中
    }
    mEmptyTv.setText(R.string.text_person_129);

    // Vertical, non-reversed list.
    mListPsv.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
    adapter = new VisitorsAdapter();
    mListPsv.getRefreshableView().setAdapter(adapter);
  }

  protected void setListeners() {
    mListPsv.setOnRefreshListener(this);
    mListPsv.setOnLoadMoreListener(this);
  }

  @DrawableRes
  private int setEmptyIcon() {
    return 0;
  }

  protected int setContentViewRes() {
    return R.layout.activity_record_base;
  }

  @Override
  public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {
    // Whichever of the two callbacks runs first creates the presenter.
    if (presenter == null) presenter = new VisitorsPresenter(this);
    // Example: after a refresh and one load-more, request_page is 2, so this asks for page 3.
    // Because request_page only advances in getListSuccess, a failed load-more asks for the same
    // page again next time.
    presenter.getJsonObjectList(this, "user", false, request_page + 1, request_max_time, setOnRequestCallListener());
  }

  @Override
  public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
    PullMaker.setLastUpdatedLabel(mListPsv);

    if (presenter == null) presenter = new VisitorsPresenter(this);
    // A refresh asks for page 1 with no max_time; request_page is reset only on success.
    presenter.getJsonObjectList(this, "user", true, 1, null, setOnRequestCallListener());
  }

  @Override
  public void getListSuccess(String max_time, List<TaUserInfo> result, boolean isrefresh, int free_num) {
    request_max_time = max_time;
    // Stops the pull indicator before the result is applied, whichever branch follows.
    mListPsv.onRefreshComplete();
    if (isrefresh) {
      request_page = 1;
      // An empty first page shows the empty text and turns off pull-up loading.
      if (StringUtil.isEmpty(result)) setEmpty();
      else {
        mEmptyTv.setVisibility(View.GONE);
        adapter.setNewList(result);
        adapter.setFree_num(free_num);
        // BOTH turns pull-up loading back on after an earlier empty state or end of list.
        mListPsv.setMode(PullToRefreshBase.Mode.BOTH);
      }
    } else {
      // Counted even when the page came back empty; load-more is then switched off, and only a
      // refresh resets the count.
      request_page++;
      if (!StringUtil.isEmpty(result)) {
        adapter.addList(result);
        mListPsv.setMode(PullToRefreshBase.Mode.BOTH);
      } else {
        ToastDialog.showToast(this, R.string.text_boys_sys_9);
        // An empty page marks the end of the data, so only pull-down refresh remains.
        mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
      }
    }
  }

  /**
   * Shows the empty text, clears the adapter with a null list and leaves only pull-down refresh
   * enabled.
   */
  private void setEmpty() {
    mEmptyTv.setVisibility(View.VISIBLE);
    adapter.setNewList(null);
    mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
  }

  @Override
  public void getListFailure(String error) {
    // request_page and request_max_time stay as they were, so the next pull repeats the same
    // request.
    mListPsv.onRefreshComplete();
    ToastDialog.showToast(this, error);
  }

  /**
   * Supplies the hook that turns the API service and the query map into the actual call. Here it
   * is getVisitors. One instance is cached and shared by refresh and load-more.
   */
  protected BaseRecordBiz.OnRequestCallListener setOnRequestCallListener() {
    if (onRequestCallListener == null) onRequestCallListener = new BaseRecordBiz.OnRequestCallListener() {
      @Override
      public Flowable<ResponseBody> call(APIService apiService, Map<String, Object> query) {
        return apiService.getVisitors(query);
      }
    };
    return onRequestCallListener;
  }

  /**
   * A block removes the visitor with event.to_uid and a like change updates its liked_him flag; other
   * types are ignored.
   */
  @EventSubscribe
  public void taInfoChanged(TaInfoChangedEvent event) {
    if (adapter == null) return;
    // Nothing is loaded yet, so there is nothing to update.
    if (StringUtil.isEmpty(adapter.getDatas())) return;
    if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED || event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) {
      for (int i = 0; i < adapter.getDatas().size(); i++) {
        // Visitors are matched by the uid in their base info.
        if (event.to_uid.equals(adapter.getDatas().get(i).getBaseInfo().getUid())) {
          if (event.type == TaInfoChangedEvent.TYPE_CHANGED_BLACKED) {
            // Removes the entry from the adapter's own list and then redraws the whole list.
            adapter.getDatas().remove(i);
            adapter.notifyDataSetChanged();
            // If the removed visitor was the last one, the list falls back to the empty state.
            if (StringUtil.isEmpty(adapter.getDatas())) setEmpty();
          } else if (event.type == TaInfoChangedEvent.TYPE_CHANGED_LIKE) adapter.getDatas().get(i).getStatusInfo().setLiked_him(event.liked_him);
          // Stops at the first match. After a removal this also keeps the loop from running over
          // the shifted indices.
          break;
        }
      }
    }
  }
}
