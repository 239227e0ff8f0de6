/*
 * Shows a paged list of TaUserInfo records in a pull-to-refresh scroll view, with an empty view
 * and load-more paging. onCreate builds the views, attaches the listeners and starts a refresh.
 * Each refresh or load-more goes through a lazily created BaseRecordPresenter, which calls back
 * into doRequestCall for the actual request. The results return through getListSuccess or
 * getListFailure. Those callbacks update the shared request_page and request_max_time, fill the
 * adapter and switch the pull mode. Rows are bound by the subclass's doConvert, which the adapter
 * reaches through a cached OnConvertListener.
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
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshScrollView;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnLoadMoreListener;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnRefreshListener;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.support.ScrollLinearLayoutManager;
import com.ixnolix.cnlib.framework.ui.scrollview.ObservableScrollView;

import io.reactivex.Flowable;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

/**
 * com.ixnolix.base.app.framework.activity (base)<br/>
 *
 * 通用PULL分页加载的列表记录view
 * （继承此类时，需做以下事项）
 * 	1.实现{@link this#doConvert(BaseViewHolder, int, TaUserInfo)}方法去处理每一个孩子item View
 * 	2.实现{@link this#doRequestCall(APIService, Map)}方法
 * 	3.另外根据需要去重新该类定义的方法如：{@link this#setEmpty()}，
 * 		{@link this#setListeners()}，{@link this#setEmptyIcon()}等等
 */

public abstract class BaseRecordActivity2 extends BaseImagesActivity
        implements IBaseRecordView, OnRefreshListener<ObservableScrollView>,
        OnLoadMoreListener<ObservableScrollView> {

    /**
     * Wraps the list; its mode is switched between BOTH and PULL_FROM_START to turn pulling from
     * the end (load-more) on and off.
     */
    protected PullToRefreshScrollView mListPsv = null;
    protected TextView mEmptyTv = null;
    private RecyclerView mListRv = null;

    protected BaseRecordAdapter adapter = null;
    private BaseRecordPresenter presenter = null;

    /**
     * Last page loaded successfully. Load-more asks for request_page + 1, and a successful refresh
     * sets it back to 1.
     */
    protected int request_page = 1;
    /**
     * The max_time from the latest successful response, sent back with each load-more. A refresh
     * always sends null instead.
     */
    private String request_max_time = null;

    /**
     * Both listeners are created once on first use and then reused, so the presenter and the
     * adapter always forward to this activity's abstract methods.
     */
    private BaseRecordBiz.OnRequestCallListener onRequestCallListener = null;
    private BaseRecordAdapter.OnConvertListener onConvertListener = null;

    /**
     * Called by the adapter for each row, with that row's TaUserInfo, to fill the row's views.
     */
    protected abstract void doConvert(BaseViewHolder holder, int position, TaUserInfo info);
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
        // The layout must be set before initViews, because findView looks the views up inside it.
        setContentView(setContentViewRes());

        initToolbar();
        initViews();
        setListeners();

        // Runs last, so that mListPsv exists and the refresh listener from setListeners is already
        // attached when the refresh begins.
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
        // A value of 0 means no icon. setBounds is required because setCompoundDrawables draws the
        // drawable at its own bounds, and without them it would have no size.
        if(setEmptyIcon() > 0){
            Drawable drawable = getResources().getDrawable(setEmptyIcon());
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mEmptyTv.setCompoundDrawables(null, drawable, null, null);
        }
        if(setEmptyLabel() > 0)mEmptyTv.setText(setEmptyLabel());
        mListRv = findView(R.id.rv_list);
        mListRv.setLayoutManager(new ScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // The adapter gets the cached convert listener, so every row it binds is handed to
        // doConvert.
        adapter = new BaseRecordAdapter(setChildItemLayout(), setOnConvertListener());
        mListRv.setAdapter(adapter);
    }

    protected void setListeners(){
        mListPsv.setOnRefreshListener(this);
        // When load-more is turned off, no load-more listener is registered, and getListSuccess
        // never puts the view into BOTH mode.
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
    public void onLoadMore(PullToRefreshBase<ObservableScrollView> refreshView) {
        // This is checked again here, so a subclass that turns load-more off still sends no
        // request even if the callback fires.
        if(isPullToLoadMore()){
            if(presenter == null)presenter = new BaseRecordPresenter(this);
            // An empty key name means the response body is itself the JSON array. Otherwise the
            // rows are read from the array stored under that key in a JSON object.
            if(StringUtil.isEmpty(setJsonArrayKeyName())){
                // jsonArray
                presenter.getJsonArrayList(this, false, request_page + 1, request_max_time, setOnRequestCallListener());
                return;
            }
            // The next page is request_page + 1, and the counter advances only when getListSuccess
            // runs. For example, with page 2 shown, this requests page 3.
            presenter.getJsonObjectList(this, setJsonArrayKeyName(), false, request_page + 1, request_max_time, setOnRequestCallListener());
        }
    }
    @Override
    public void onRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
        PullMaker.setLastUpdatedLabel(mListPsv);
        if(presenter == null)presenter = new BaseRecordPresenter(this);
        // The page is reset only when the refresh succeeds, so a load-more after a failed refresh
        // carries on from the rows still shown.
        if(StringUtil.isEmpty(setJsonArrayKeyName())){
            // jsonArray
            presenter.getJsonArrayList(this, true, 1, null, setOnRequestCallListener());
            return;
        }
        presenter.getJsonObjectList(this, setJsonArrayKeyName(), true, 1, null, setOnRequestCallListener());
    }

    @Override
    public void getListSuccess(String max_time, List<TaUserInfo> result, boolean isrefresh) {
        // Stored on every success, whether from a refresh or a load-more, so the next load-more
        // sends the newest value.
        request_max_time = max_time;
        // Ends the pull indicator before any branch returns, so it stops on every path.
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
                // BOTH allows pulling from the end as well, which triggers onLoadMore for page 2.
                mListPsv.setMode(PullToRefreshBase.Mode.BOTH);
                return;
            }
            mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            return;
        }
        // Advances on every load-more success, including an empty page. For example, page 1 plus a
        // reply with 5 rows gives page 2 with the rows appended. An empty reply for page 3 sets
        // the page to 3, shows the toast and allows refresh only.
        ++request_page;
        if(!StringUtil.isEmpty(result)){
            adapter.addList(result);
            mListPsv.setMode(PullToRefreshBase.Mode.BOTH);
            return;
        }
        noMoreData();
        // PULL_FROM_START stops further load-more pulls until a refresh sets the mode to BOTH
        // again.
        mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }

    /**
     * Clears the adapter, shows the empty text and allows only pull-to-refresh. Subclasses may
     * override it.
     */
    protected void setEmpty(){
        mEmptyTv.setVisibility(View.VISIBLE);
        adapter.setNewList(null);
        mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }
    /**
     * Called when a load-more returns no rows. Subclasses can override it to change the message.
     */
    protected void noMoreData(){
        ToastDialog.showToast(this, R.string.text_boys_sys_9);
    }

    @Override
    public void getListFailure(String error) {
        mListPsv.onRefreshComplete();
        ToastDialog.showToast(this, error);
        // Rows already shown are kept after a failure; the empty view appears only if the adapter
        // holds no data.
        if(StringUtil.isEmpty(adapter.getDatas())){
            setEmpty();
        }
    }

    /**
     * Passed to the presenter on every request, and forwards each call to doRequestCall with the
     * presenter's APIService and parameters.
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
     * Built once during initViews, when the adapter is created, and forwards each row to
     * doConvert.
     */
    protected BaseRecordAdapter.OnConvertListener setOnConvertListener(){
        if(onConvertListener == null){
            onConvertListener = new BaseRecordAdapter.OnConvertListener() {
                @Override
                public void convert(BaseViewHolder holder, int position, TaUserInfo info) {
                    doConvert(holder, position, info);
                }
            };
        }
        return onConvertListener;
    }

}
