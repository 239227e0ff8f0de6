/*
 * Shows a paged list of JSONObject rows in a PullToRefreshRecyclerView, with an empty view and
 * load-more paging. onCreate builds the views and listeners, then starts a refresh. Refresh and
 * load-more requests go through a lazily created BaseRecordJSONArrayPresenter, which calls
 * doRequestCall for the actual request. The results come back through getListSuccess or
 * getListFailure. Those callbacks keep request_page and request_max_time up to date, fill the
 * adapter and switch the pull mode between BOTH and PULL_FROM_START. Each row's JSONObject is
 * handed to the subclass's doConvert by the adapter.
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

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.framework.adapter.BaseRecordJSONArrayAdapter;
import com.ixnolix.base.app.framework.api.bizs.impl.BaseRecordBiz;
import com.ixnolix.base.app.framework.api.presenter.BaseRecordJSONArrayPresenter;
import com.ixnolix.base.app.framework.api.views.IBaseRecordJSONArrayView;
import com.ixnolix.base.app.maker.PullMaker;
import com.ixnolix.base.person.activity.BaseImagesActivity;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshRecyclerView;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnLoadMoreListener;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnRefreshListener;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * com.ixnolix.base.app.framework.activity (base) <br/>
 * 此处采用的是JSONObject中的child为Array
 *
 * Json Child item adapter record list
 */

public abstract class BaseRecordJSONArrayActivity extends BaseImagesActivity
        implements IBaseRecordJSONArrayView,
        OnRefreshListener<RecyclerView>, OnLoadMoreListener<RecyclerView> {

    /**
     * The pull mode on this view decides whether load-more is possible: BOTH allows it,
     * PULL_FROM_START allows refresh only.
     */
    protected PullToRefreshRecyclerView mListPsv = null;
    protected TextView mEmptyTv = null;

    protected BaseRecordJSONArrayAdapter adapter = null;
    private BaseRecordJSONArrayPresenter presenter = null;

    /**
     * Last page loaded successfully. It is private here, so subclasses cannot read or reset it.
     */
    private int request_page = 1;
    /**
     * The max_time from the latest successful response, sent with each load-more. A refresh sends
     * null.
     */
    private String request_max_time = null;

    private BaseRecordBiz.OnRequestCallListener onRequestCallListener = null;
    private BaseRecordJSONArrayAdapter.OnConvertListener onConvertListener = null;

    /**
     * The adapter calls this for each row, with the JSONObject at that position in the current
     * JSONArray.
     */
    protected abstract void doConvert(BaseViewHolder holder, int position, JSONObject jsonObject);
    protected abstract Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> paras);

    /**
     * 不包含json 为jsonArray
     * @return
     */
    protected abstract String setJsonArrayKeyName();

    /**
     * 布局layoutId
     * @return
     */
    @LayoutRes
    protected abstract int setChildItemLayout();

    /**
     * 标题Label
     * @return
     */
    @StringRes
    protected abstract int setTitileLabel();

    /**
     * 空方icon
     * @return
     */
    @DrawableRes
    protected abstract int setEmptyIcon();

    /**
     * 空方label
     * @return
     */
    @StringRes
    protected abstract int setEmptyLabel();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initViews, because the views are looked up in this layout.
        setContentView(setContentViewRes());

        initToolbar();
        initViews();
        setListeners();

        // Called after setListeners, so the refresh listener is in place when the first refresh
        // starts.
        mListPsv.doRefreshing(true);
    }

    @Override
    protected int setTitleTextColor() {
        return R.color.color_333333;
    }

    protected void initViews(){
        mListPsv = findView(R.id.psv_list);
        PullMaker.setDefaultLabel(mListPsv);
        mEmptyTv = findView(R.id.tv_empty);
        // 0 means no icon. The bounds must be set because setCompoundDrawables uses the drawable's
        // bounds as its size.
        if(setEmptyIcon() > 0){
            Drawable drawable = getResources().getDrawable(setEmptyIcon());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mEmptyTv.setCompoundDrawables(null, drawable, null, null);
        }
        if(setEmptyLabel() > 0)mEmptyTv.setText(setEmptyLabel());
        // The layout manager and adapter go on the inner RecyclerView that the pull-to-refresh
        // view wraps.
        mListPsv.getRefreshableView().setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new BaseRecordJSONArrayAdapter(setChildItemLayout(), setOnConvertListener());
        mListPsv.getRefreshableView().setAdapter(adapter);
    }

    protected void setListeners(){
        mListPsv.setOnRefreshListener(this);
        // When load-more is off, no load-more listener is registered, and success only ever sets
        // PULL_FROM_START.
        if(isPullToLoadMore()){
            mListPsv.setOnLoadMoreListener(this);
        }
    }

    protected void initToolbar() {
        super.initToolbar(setTitileLabel(), true, false);
    }

    /**
     * 布局文件视图
     * @return
     */
    protected int setContentViewRes(){
        return R.layout.activity_record_base;
    }

    protected boolean isPullToLoadMore(){
        return true;
    }

    @Override
    public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {
        // The flag is checked again, so no load-more request goes out when it is off.
        if(isPullToLoadMore()){
            if(presenter == null)presenter = new BaseRecordJSONArrayPresenter(this);
            // An empty key name means the response body is a JSON array. Otherwise the array is
            // read from the JSON object under that key.
            if(StringUtil.isEmpty(setJsonArrayKeyName())){
                // jsonArray
                presenter.getJsonArrayList(this, false, request_page + 1, request_max_time, setOnRequestCallListener());
                return;
            }
            // Asks for request_page + 1. For example, after pages 1 and 2 have loaded, it requests
            // page 3.
            presenter.getJsonObjectList(this, setJsonArrayKeyName(), false, request_page + 1, request_max_time, setOnRequestCallListener());
        }
    }
    @Override
    public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        PullMaker.setLastUpdatedLabel(mListPsv);
        if(presenter == null)presenter = new BaseRecordJSONArrayPresenter(this);
        // request_page is reset to 1 only on success, so a failed refresh keeps paging after the
        // rows still shown.
        if(StringUtil.isEmpty(setJsonArrayKeyName())){
            // jsonArray
            presenter.getJsonArrayList(this, true, 1, null, setOnRequestCallListener());
            return;
        }
        presenter.getJsonObjectList(this, setJsonArrayKeyName(), true, 1, null, setOnRequestCallListener());
    }

    @Override
    public void getListSuccess(String max_time, JSONArray result, boolean isrefresh) {
        // Updated on every success, refresh or load-more.
        request_max_time = max_time;
        // Stops the pull indicator before any branch returns.
        mListPsv.onRefreshComplete();
        if(isrefresh){
            request_page = 1;
            if(StringUtil.isEmpty(result)){
                // empty
                setEmpty();
                return;
            }
            mEmptyTv.setVisibility(View.GONE);
            adapter.setNewList(result);

            if(isPullToLoadMore()){
                // BOTH turns on pulling from the end, so the next load-more asks for page 2.
                mListPsv.setMode(PullToRefreshBase.Mode.BOTH);
                return;
            }
            mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }
        // Advances even when the page is empty. For example, an empty reply to a request for page
        // 3 sets request_page to 3.
        ++request_page;
        if(!StringUtil.isEmpty(result)){
            adapter.addList(result);
            mListPsv.setMode(PullToRefreshBase.Mode.BOTH);
            return;
        }
        // No more rows: this shows a toast directly, because this class has no overridable
        // noMoreData hook.
        ToastDialog.showToast(this, R.string.text_boys_sys_9);
        // Only pull-to-refresh remains possible until a refresh with rows sets the mode to BOTH
        // again.
        mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Clears the adapter, shows the empty text and disables load-more.
     */
    protected void setEmpty(){
        mEmptyTv.setVisibility(View.VISIBLE);
        adapter.setNewList(null);
        mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void getListFailure(String error) {
        mListPsv.onRefreshComplete();
        ToastDialog.showToast(this, error);
        // Keeps the rows already shown. The empty view appears only when the adapter has no data.
        if(StringUtil.isEmpty(adapter.getDatas())){
            setEmpty();
        }
    }

    /**
     * Created once and reused for every request; it forwards each call to doRequestCall.
     */
    protected BaseRecordBiz.OnRequestCallListener setOnRequestCallListener(){
        if(onRequestCallListener == null){
            onRequestCallListener = new BaseRecordBiz.OnRequestCallListener() {
                @Override
                public Flowable<ResponseBody> call(APIService apiService, Map<String, Object> paras) {
                    return doRequestCall(apiService, paras);
                }
            };
        }
        return onRequestCallListener;
    }

    /**
     * Created once when initViews builds the adapter; it forwards each row to doConvert.
     */
    protected BaseRecordJSONArrayAdapter.OnConvertListener setOnConvertListener(){
        if(onConvertListener == null){
            onConvertListener = new BaseRecordJSONArrayAdapter.OnConvertListener() {
                @Override
                public void convert(BaseViewHolder holder, int position, JSONObject jsonObject) {
                    doConvert(holder, position, jsonObject);
                }
            };
        }
        return onConvertListener;
    }

}
