/*
 * Base class for a tab that shows a paged, pull-to-refresh list of TaUserInfo rows. The tab's
 * first visible showing runs lazyInjectView, which finds the views and wires the adapter and
 * listeners, and then lazyLoad starts a refresh. onRefresh and onLoadMore give a
 * BaseRecordPresenter the page number, the last max_time and a listener that forwards to the
 * subclass's doRequestCall. The IBaseRecordView callbacks getListSuccess and getListFailure then
 * replace or append adapter rows, show or hide the empty view and switch the pull mode. Subclasses
 * supply the layout manager, empty icon and label, JSON key, item layout, request and row binding.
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
 * 通用列表Fragment
 */
public abstract class BaseRecordTabFragment extends TabFragment implements IBaseRecordView,
        OnRefreshListener<RecyclerView>, OnLoadMoreListener<RecyclerView> {

    protected PullToRefreshRecyclerView mListPsv = null;
    protected TextView mEmptyTv = null;
    protected BaseRecordAdapter adapter = null;

    private BaseRecordPresenter presenter = null;
    /**
     * Last page number that loaded successfully. Load-more asks for request_page + 1. For example,
     * after a refresh it is 1, so load-more asks for 2; on success it becomes 2, and the next
     * load-more asks for 3.
     */
    private int request_page = 1;
    /**
     * max_time from the latest successful reply, refresh or load-more. Each load-more sends it
     * back, while a refresh sends null.
     */
    private String request_max_time = null;

    /**
     * Created on first use by the matching set...Listener method and reused afterwards, so the
     * presenter and adapter get the same instance each time.
     */
    private BaseRecordBiz.OnRequestCallListener onRequestCallListener = null;
    private BaseRecordAdapter.OnConvertListener onConvertListener = null;

    @LayoutRes
    @Override
    protected int getLayoutResId() {
        return R.layout.frag_record_base;
    }

    @Override
    protected void lazyInjectView() {
        initViews();
        setListeners();
    }

    /**
     * TabFragment calls this while isLazyLoaded is false. Only getListSuccess sets that flag, so
     * after a failed first load the refresh runs again the next time the tab becomes visible.
     */
    @Override
    protected void lazyLoad() {
        mListPsv.doRefreshing(true);
    }

    protected void initViews() {
        mListPsv = findView(R.id.psv_list);
        PullMaker.setDefaultLabel(mListPsv);
        mEmptyTv = findView(R.id.tv_empty);
        // A value of 0 means no icon. setBounds is required because setCompoundDrawables draws
        // with the drawable's own bounds, which are empty until set.
        if (setEmptyIcon() > 0){
            Drawable drawable = getResources().getDrawable(setEmptyIcon());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mEmptyTv.setCompoundDrawables(null, drawable, null, null);
        }
        if (setEmptyLabel()>0){
            mEmptyTv.setText(setEmptyLabel());
        }
        mListPsv.getRefreshableView().setLayoutManager(setLayoutManager());
        // The adapter takes the item layout and the cached convert listener, so each row is bound
        // by the subclass's doConvert.
        adapter = new BaseRecordAdapter(setChildItemLayout(), setOnConvertListener());
        mListPsv.getRefreshableView().setAdapter(adapter);
    }

    protected void setListeners() {
        mListPsv.setOnRefreshListener(this);
        // When load-more is off, the pull-from-end listener is never registered.
        if (isPullToLoadMore()) {
            mListPsv.setOnLoadMoreListener(this);
        }
    }

    protected boolean isPullToLoadMore(){
        return true;
    }

    @Override
    public void onLoadMore(PullToRefreshBase<RecyclerView> refreshView) {
        // A second check on top of the listener registration in setListeners, in case
        // isPullToLoadMore changes after the views were wired.
        if (isPullToLoadMore()){
            if (presenter == null) {
                presenter = new BaseRecordPresenter(this);
            }
            // An empty key name means the reply is a bare array; otherwise the array sits under
            // that key in a JSON object. false marks this as an append, not a refresh.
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
        // A refresh always asks for page 1 and sends no max_time. request_page goes back to 1
        // only in getListSuccess, so after a failed refresh load-more carries on from the rows
        // still shown.
        if (StringUtil.isEmpty(setJsonArrayKeyName())) {
            presenter.getJsonArrayList(getContext(), true, 1, null, setOnRequestCallListener());
        } else {
            presenter.getJsonObjectList(getContext(), setJsonArrayKeyName(), true, 1, null, setOnRequestCallListener());
        }
    }

    @Override
    public void getListSuccess(String max_time, List<TaUserInfo> result, boolean isrefresh) {
        // Marks the tab as loaded, so later visibility changes do not call lazyLoad again.
        super.setLazyLoaded(true);
        request_max_time = max_time;
        mListPsv.onRefreshComplete();
        // A refresh replaces all rows and resets paging to page 1. An empty result shows the empty
        // view instead. BOTH re-enables load-more only when the subclass allows it.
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
            // The counter advances on every successful load-more, including an empty page. An
            // empty page shows a toast and drops to PULL_FROM_START, so the user can no longer
            // pull from the end until the next refresh.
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
     * Clears the adapter and leaves only the start-edge pull, so a refresh is the only way to try
     * again.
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
        // Rows already shown are kept after a failure. The empty view appears only when the
        // adapter holds no rows.
        if (StringUtil.isEmpty(adapter.getDatas())) {
            setEmpty();
        }
    }

    /**
     * Routes the presenter's request to the subclass's doRequestCall.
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
     * Routes row binding to the subclass's doConvert. initViews calls this before any row is
     * drawn.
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
