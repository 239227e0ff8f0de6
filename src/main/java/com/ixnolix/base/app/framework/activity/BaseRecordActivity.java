/*
 * Abstract screen showing a pull-to-refresh list of TaUserInfo rows. A subclass supplies the row
 * layout and binding, the empty icon and label, the title, the request to make and the JSON key
 * that holds the rows. onCreate builds the views, registers the listeners and starts a refresh.
 * Refresh and load-more ask BaseRecordPresenter for a page, and the presenter answers through
 * getListSuccess or getListFailure. request_page and request_max_time carry the paging state
 * between these calls.
 */
package com.ixnolix.base.app.framework.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.framework.adapter.BaseRecordAdapter;
import com.ixnolix.base.app.framework.api.bizs.impl.BaseRecordBiz;
import com.ixnolix.base.app.framework.api.presenter.BaseRecordPresenter;
import com.ixnolix.base.app.framework.api.views.IBaseRecordView;
import com.ixnolix.base.app.maker.PullMaker;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.person.activity.BaseImagesActivity;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshRecyclerView;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnLoadMoreListener;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnRefreshListener;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * Description: 记录列表展示父类
 */
public abstract class BaseRecordActivity extends BaseImagesActivity implements IBaseRecordView, OnRefreshListener<RecyclerView>, OnLoadMoreListener<RecyclerView> {

    protected PullToRefreshRecyclerView mListPsv = null;
    protected TextView mEmptyTv = null;

    protected BaseRecordAdapter adapter = null;
    private BaseRecordPresenter presenter = null;
    /**
     * The last page loaded; load-more asks for request_page + 1, and getListSuccess advances it
     * only on success.
     */
    protected int request_page = 1;
    /**
     * The max_time from the last successful response, sent with each load-more; a refresh sends
     * null instead.
     */
    private String request_max_time = null;

    /**
     * Both listeners are built lazily on first use and reused for every request and every row.
     */
    private BaseRecordBiz.OnRequestCallListener onRequestCallListener = null;
    private BaseRecordAdapter.OnConvertListener onConvertListener = null;

    ///////////////////////////////////////////////////////////////////////////
    // 自定义抽象配置接口，各个子类需对类进行配置
    // 初始化
    ///////////////////////////////////////////////////////////////////////////

    @LayoutRes
    protected abstract int setChildItemLayout();

    @DrawableRes
    protected abstract int setEmptyIcon();

    @StringRes
    protected abstract int setEmptyLabel();

    @StringRes
    protected abstract int setTitileLabel();

    protected abstract void doConvert(BaseViewHolder holder, int position, TaUserInfo item);

    protected abstract Flowable<ResponseBody> doRequestCall(APIService service, Map<String, Object> map);

    /**
     * An empty name sends requests through getJsonArrayList; any other name makes
     * getJsonObjectList read the rows from under that key.
     */
    protected abstract String setJsonArrayKeyName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the toolbar and views are initialised because both look views
        // up in it, and the listeners are registered before the doRefreshing(true) call.
        setContentView(setContentViewRes());
        initToolbar();
        initViews();
        setListeners();
        mListPsv.doRefreshing(true);
    }

    @Override
    protected int setTitleTextColor() {
        // Makes BaseActivity.initToolbar tint tv_title with color_333333.
        return R.color.color_333333;
    }

    protected void initViews(){
        mListPsv = findView(R.id.psv_list);
        PullMaker.setDefaultLabel(mListPsv);
        mEmptyTv = findView(R.id.tv_empty);

        if (setEmptyIcon() > 0) {
            Drawable drawable = getResources().getDrawable(setEmptyIcon());
            // setCompoundDrawables draws with the drawable's current bounds, so the bounds are set
            // to its intrinsic size first.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mEmptyTv.setCompoundDrawables(null, drawable, null, null);
        }

        if (setEmptyLabel() > 0) {
            mEmptyTv.setText(setEmptyLabel());
        }

        mListPsv.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // The adapter hands each row to doConvert through the cached convert listener.
        adapter = new BaseRecordAdapter(setChildItemLayout(), setOnConvertListener());
        mListPsv.getRefreshableView().setAdapter(adapter);
    }

    protected void setListeners(){
        mListPsv.setOnRefreshListener(this);
        // When isPullToLoadMore is false, no load-more listener is registered, and getListSuccess
        // keeps the list at pull-down only.
        if (isPullToLoadMore()){
            mListPsv.setOnLoadMoreListener(this);
        }
    }

    protected void initToolbar() {
        super.initToolbar(setTitileLabel(), true, false);
    }

    protected int setContentViewRes(){
        return R.layout.activity_record_base;
    }

    protected boolean isPullToLoadMore(){
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // 下拉刷新加载
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {
        // Asks for the page after request_page with the saved max_time, so page 3 is requested
        // once pages 1 and 2 have loaded; false marks it as not the first page.
        if (isPullToLoadMore()) {
            if (presenter == null){
                presenter = new BaseRecordPresenter(this);
            }
            if (StringUtil.isEmpty(setJsonArrayKeyName())) {
                presenter.getJsonArrayList(this, false, request_page + 1, request_max_time, setOnRequestCallListener());
            } else {
                presenter.getJsonObjectList(this, setJsonArrayKeyName(), false, request_page + 1, request_max_time, setOnRequestCallListener());
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        PullMaker.setLastUpdatedLabel(mListPsv);
        if (presenter == null){
            presenter = new BaseRecordPresenter(this);
        }
        // The page resets to 1 only when the refresh succeeds, so a load-more after a failed
        // refresh carries on from the rows still shown.
        if (StringUtil.isEmpty(setJsonArrayKeyName())) {
            // A refresh always asks for page 1 with no max_time and marks the result as the first
            // page.
            presenter.getJsonArrayList(this, true, 1, null, setOnRequestCallListener());
        } else {
            presenter.getJsonObjectList(this, setJsonArrayKeyName(), true, 1, null, setOnRequestCallListener());
        }
    }

    protected BaseRecordAdapter.OnConvertListener setOnConvertListener() {
        if (onConvertListener == null){
            onConvertListener = new BaseRecordAdapter.OnConvertListener() {
                @Override
                public void convert(BaseViewHolder holder, int position, TaUserInfo item) {
                    doConvert(holder, position, item);
                }
            };
        }
        return onConvertListener;
    }

    protected BaseRecordBiz.OnRequestCallListener setOnRequestCallListener() {
        if (onRequestCallListener == null) {
            onRequestCallListener = new BaseRecordBiz.OnRequestCallListener() {
                @Override
                public Flowable<ResponseBody> call(APIService service, Map<String, Object> map) {
                    return doRequestCall(service, map);
                }
            };
        }
        return onRequestCallListener;
    }

    @Override
    public void getListSuccess(String max_time, List<TaUserInfo> result, boolean isFirstPg) {
        // max_time is stored on every success, including empty pages.
        request_max_time = max_time;
        mListPsv.onRefreshComplete();
        if (isFirstPg){
            // A first page replaces the whole list. An empty result shows the empty view;
            // otherwise pull-up is enabled only when load-more is allowed.
            request_page = 1;
            if (StringUtil.isEmpty(result)){
                setEmpty();
            } else {
                mEmptyTv.setVisibility(View.GONE);
                adapter.setNewList(result);
                if (isPullToLoadMore()) {
                    mListPsv.setMode(PullToRefreshBase.Mode.BOTH);
                } else {
                    mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                }
            }
        } else {
            // The page count advances even when the new page is empty; in that case a toast is
            // shown and the mode drops to PULL_FROM_START.
            request_page++;
            if (!StringUtil.isEmpty(result)){
                adapter.addList(result);
                mListPsv.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                noMoreData();
                mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    protected void setEmpty(){
        mEmptyTv.setVisibility(View.VISIBLE);
        // The adapter is cleared with a null list and the mode is set to PULL_FROM_START.
        adapter.setNewList(null);
        mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    protected void noMoreData(){
        ToastDialog.showToast(this, R.string.text_boys_sys_9);
    }

    @Override
    public void getListFailure(String msg) {
        mListPsv.onRefreshComplete();
        ToastDialog.showToast(this, msg);
        // request_page and request_max_time are left unchanged and rows already shown stay; the
        // empty view appears only when the adapter holds no rows.
        if (StringUtil.isEmpty(adapter.getDatas())){
            setEmpty();
        }
    }
}
