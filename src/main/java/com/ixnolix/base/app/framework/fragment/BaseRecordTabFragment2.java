/*
 * Base class for a paged, pull-to-refresh list of TaUserInfo rows, set up once the fragment's view
 * exists rather than on first visibility. onInitReady wires the views and listeners and starts a
 * refresh straight away. onRefresh and onLoadMore give a BaseRecordPresenter the page number, the
 * last max_time and a listener that forwards to the subclass's doRequestCall. getListSuccess and
 * getListFailure update the adapter, the empty view and the pull mode. Unlike
 * BaseRecordTabFragment, it keeps no lazy-loaded flag, so no load is repeated on later visibility
 * changes.
 */
package com.ixnolix.base.app.framework.fragment;

import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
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
 * 通用列表Fragment（在onInitReady中初始化并刷新）
 */
public abstract class BaseRecordTabFragment2 extends TabFragment2 implements IBaseRecordView,
        OnRefreshListener<RecyclerView>, OnLoadMoreListener<RecyclerView> {

    protected PullToRefreshRecyclerView mListPsv = null;
    protected TextView mEmptyTv = null;
    protected BaseRecordAdapter adapter = null;

    private BaseRecordPresenter presenter = null;
    /**
     * Last page number that loaded successfully. For example, it is 1 after a refresh, so
     * load-more asks for 2; success moves it to 2, and the next load-more asks for 3.
     */
    private int request_page = 1;
    /**
     * max_time from the latest successful reply. Load-more sends it, while refresh sends null.
     */
    private String request_max_time = null;

    /**
     * Created on first use and reused afterwards, so the presenter and adapter get the same
     * instance.
     */
    private BaseRecordBiz.OnRequestCallListener onRequestCallListener = null;
    private BaseRecordAdapter.OnConvertListener onConvertListener = null;

    @LayoutRes
    @Override
    protected int getLayoutResId() {
        return R.layout.frag_record_base;
    }

    @Override
    protected void onInitReady() {
        initViews();
        setListeners();
        // The views and listeners must be wired before this call, because it puts the list into
        // its refreshing state.
        mListPsv.doRefreshing(true);
    }


    protected void initViews() {
        mListPsv = findView(R.id.psv_list);
        PullMaker.setDefaultLabel(mListPsv);
        mEmptyTv = findView(R.id.tv_empty);
        // 0 means no icon. setCompoundDrawables needs the bounds set first, or the drawable draws
        // with empty bounds.
        if (setEmptyIcon() > 0){
            Drawable drawable = getResources().getDrawable(setEmptyIcon());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mEmptyTv.setCompoundDrawables(null, drawable, null, null);
        }
        if (setEmptyLabel()>0){
            mEmptyTv.setText(setEmptyLabel());
        }
        mListPsv.getRefreshableView().setLayoutManager(setLayoutManager());
        adapter = new BaseRecordAdapter(setChildItemLayout(), setOnConvertListener());
        mListPsv.getRefreshableView().setAdapter(adapter);
    }

    protected void setListeners() {
        mListPsv.setOnRefreshListener(this);
        // Without this registration, pulling from the end never reaches onLoadMore.
        if (isPullToLoadMore()) {
            mListPsv.setOnLoadMoreListener(this);
        }
    }

    protected boolean isPullToLoadMore(){
        return true;
    }

    @Override
    public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {
        // Re-checks the flag at request time, in case a subclass changes it after setListeners.
        if (isPullToLoadMore()){
            if (presenter == null) {
                presenter = new BaseRecordPresenter(this);
            }
            // An empty key name selects the bare-array parser; otherwise the array is read from
            // that key of a JSON object. false marks an append.
            if (StringUtil.isEmpty(setJsonArrayKeyName())) {
                presenter.getJsonArrayList(getContext(), false, request_page + 1, request_max_time, setOnRequestCallListener());
            } else {
                presenter.getJsonObjectList(getContext(), setJsonArrayKeyName(), false, request_page + 1, request_max_time,
                        setOnRequestCallListener());
            }
        }
    }


    @Override
    public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        PullMaker.setLastUpdatedLabel(mListPsv);
        if (presenter == null) {
            presenter = new BaseRecordPresenter(this);
        }
        // A refresh asks for page 1 with no max_time; request_page is reset only on success.
        if (StringUtil.isEmpty(setJsonArrayKeyName())) {
            presenter.getJsonArrayList(getContext(), true, 1, null, setOnRequestCallListener());
        } else {
            presenter.getJsonObjectList(getContext(), setJsonArrayKeyName(), true, 1, null, setOnRequestCallListener());
        }
    }

    @Override
    public void getListSuccess(String max_time, List<TaUserInfo> result, boolean isrefresh) {
        // Saved for every successful reply, so the next load-more continues from this reply's
        // max_time.
        request_max_time = max_time;
        mListPsv.onRefreshComplete();
        // A refresh resets paging to 1 and replaces all rows, or shows the empty view when nothing
        // came back. The mode follows isPullToLoadMore.
        if (isrefresh) {
            request_page = 1;
            if (StringUtil.isEmpty(result)) {
                //应该显示空界面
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
            // Advances even when the page is empty. An empty page shows a toast and turns off
            // pulling from the end until the next refresh.
            request_page++;
            if (!StringUtil.isEmpty(result)) {
                adapter.addList(result);
                mListPsv.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                ToastDialog.showToast(getContext(), R.string.text_boys_sys_9);
                mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        }
    }

    /**
     * Clears the rows and leaves only the start-edge pull enabled.
     */
    protected void setEmpty() {
        mEmptyTv.setVisibility(View.VISIBLE);
        adapter.setNewList(null);
        mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    @Override
    public void getListFailure(String error) {
        mListPsv.onRefreshComplete();
        ToastDialog.showToast(getContext(), error);
        // After a failure, existing rows stay on screen; the empty view appears only when the
        // adapter has none.
        if (StringUtil.isEmpty(adapter.getDatas())) {
            setEmpty();
        }
    }

    /**
     * Adapts the presenter's request callback to the subclass's doRequestCall.
     */
    protected BaseRecordBiz.OnRequestCallListener setOnRequestCallListener() {
        if (onRequestCallListener == null) {
            onRequestCallListener = new BaseRecordBiz.OnRequestCallListener() {
                @Override
                public Flowable<ResponseBody> call(APIService apiService, Map<String,Object> bodyMap) {
                    return doRequestCall(apiService, bodyMap);
                }
            };
        }
        return onRequestCallListener;
    }

    /**
     * Adapts adapter row binding to the subclass's doConvert. initViews calls this before any row
     * is bound.
     */
    protected BaseRecordAdapter.OnConvertListener setOnConvertListener() {
        if (onConvertListener == null) {
            onConvertListener = new BaseRecordAdapter.OnConvertListener() {
                @Override
                public void convert(BaseViewHolder holder, int position, TaUserInfo item) {
                    doConvert(holder, position, item);
                }
            };
        }
        return onConvertListener;
    }


    /**
     * 设置布局管理器
     */
    protected abstract RecyclerView.LayoutManager setLayoutManager();

    /**
     * 设置空界面图标
     */
    @DrawableRes
    protected abstract int setEmptyIcon();

    /**
     * 设置空界面提示标题
     */
    @StringRes
    protected abstract int setEmptyLabel();

    /**
     * JSONArray对象的Json Key
     * @return (如果设置后表明的JSONArray对象则为{"liuyan_list":[...]}而非对象列表[{},{},{}]或数组["",""...])
     */
    protected abstract String setJsonArrayKeyName();

    /**
     * 子Item布局
     */
    @LayoutRes
    protected abstract int setChildItemLayout();

    /**
     * 列表数据请求
     */
    protected abstract Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String,Object> bodyMap);
    
    /**
     * 绑定列表项数据
     */
    protected abstract void doConvert(BaseViewHolder holder, int position, TaUserInfo item);

}
