/*
 * A pull-to-refresh user list is driven by a LikePresenter, which reports back through the
 * ILikeView callbacks. Pulling down asks for page 1 with no cursor; pulling up asks for the next
 * page with the saved max_time. Views are built in lazyInjectView and lazyLoad starts a refresh.
 * The paging state, request_page and request_max_time, changes only in getListSuccess, so a failed
 * request leaves it as it was. is_like_me picks the endpoint and the empty text.
 */
package com.ixnolix.base.person.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.eggsy.rxbus.RxBus;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.framework.api.bizs.impl.BaseRecordBiz;
import com.ixnolix.base.app.framework.fragment.TabFragment;
import com.ixnolix.base.app.maker.PullMaker;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.person.adapter.LikeAdapter;
import com.ixnolix.base.person.api.presenter.LikePresenter;
import com.ixnolix.base.person.api.views.ILikeView;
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

public class LikeFragment2 extends TabFragment implements ILikeView, OnRefreshListener<RecyclerView>, OnLoadMoreListener<RecyclerView> {

    protected PullToRefreshRecyclerView mListPsv = null;
    protected TextView mEmptyTv = null;
    protected LikeAdapter adapter = null;
    private LikePresenter presenter = null;
    /**
     * The last page loaded successfully. A refresh success resets it to 1 and each load-more
     * success adds one, so a load-more always asks for request_page + 1.
     */
    private int request_page = 1;
    /**
     * The cursor from the latest successful response of either kind, sent with the next load-more.
     */
    private String request_max_time = null;
    protected boolean is_like_me = true;

    /**
     * Built once by setOnRequestCallListener and reused for every request.
     */
    private BaseRecordBiz.OnRequestCallListener onRequestCallListener = null;
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RxBus.register(this);

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_record_base;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RxBus.unRegister(this);

    }


    @Override
    protected void lazyInjectView() {
        // initViews must run first, because setListeners uses the mListPsv it assigns.
        initViews();
        setListeners();
    }

    @Override
    protected void lazyLoad() {
        mListPsv.doRefreshing(true);
    }

    protected void initViews() {
        mListPsv = findView(R.id.psv_list);
        PullMaker.setDefaultLabel(mListPsv);

        mEmptyTv = findView(R.id.tv_empty);
        if (setEmptyIcon()>0) {
            Drawable drawable = getResources().getDrawable(setEmptyIcon());
            drawable.setBounds(0,0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mEmptyTv.setCompoundDrawables(null, drawable,null,null);
        }
        // The empty text is chosen once here, so a later change to is_like_me does not update it.
        mEmptyTv.setText(is_like_me? R.string.text_person_97: R.string.text_person_98);

        mListPsv.getRefreshableView().setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new LikeAdapter();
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
        // The presenter is created by whichever pull direction runs first.
        if (presenter == null) {
            presenter = new LikePresenter(this);
        }
        // After one refresh and one load-more, request_page is 2, so this asks for page 3 with the
        // stored cursor.
        presenter.getJsonObjectList(getContext(), "user", false, request_page+1, request_max_time, setOnRequestCallListener());
    }

    @Override
    public void onRefresh(PullToRefreshBase<RecyclerView> refreshView) {
        PullMaker.setLastUpdatedLabel(mListPsv);
        if (presenter == null) {
            presenter = new LikePresenter(this);
        }
        // Refresh asks for page 1 with a null cursor; request_page is reset only on success.
        presenter.getJsonObjectList(getContext(), "user", true, 1, null, setOnRequestCallListener());
    }

    @Override
    public void getListSuccess(String max_time, List<TaUserInfo> result, boolean is_refresh, int free_num) {
        // setLazyLoaded(true) is called only on this success path, never from getListFailure.
        super.setLazyLoaded(true);

        // The cursor is stored for both refresh and load-more results, before the branch.
        this.request_max_time = max_time;
        mListPsv.onRefreshComplete();
        // A refresh replaces the whole list. An empty result shows the empty state; otherwise the
        // rows are shown, free_num is passed only when is_like_me, and both pull directions are
        // enabled.
        if (is_refresh) {
            request_page = 1;
            if (StringUtil.isEmpty(result)) {
                setEmpty();
            } else {
                mEmptyTv.setVisibility(View.GONE);
                adapter.setNewList(result);
                if (is_like_me) {
                    adapter.setFree_num(free_num);
                }
                mListPsv.setMode(PullToRefreshBase.Mode.BOTH);
            }
        } else {
            // request_page advances on every load-more success, empty or not. An empty page shows
            // a toast and leaves only pull-down enabled.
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
     * Clears the adapter with null and leaves only pull-down enabled, so a refresh is the only way
     * to reload. LikeMeFragment also calls this when a block removes the last row.
     */
    protected void setEmpty() {
        mEmptyTv.setVisibility(View.VISIBLE);
        adapter.setNewList(null);
        mListPsv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
    }


    @Override
    public void getListFailure(String error) {
        // Ends the pull indicator without touching the paging state or rows, so the same page can
        // be asked for again.
        mListPsv.onRefreshComplete();
        ToastDialog.showToast(getContext(), error);
    }

    /**
     * Creates the listener on the first call and returns that same one afterwards. Since
     * is_like_me is read when call runs, the endpoint follows the current flag.
     */
    protected BaseRecordBiz.OnRequestCallListener setOnRequestCallListener() {
        if (onRequestCallListener == null) {
            onRequestCallListener = new BaseRecordBiz.OnRequestCallListener() {
                @Override
                public Flowable<ResponseBody> call(APIService apiService, Map<String, Object> params) {
                    return is_like_me? apiService.getLikeMeList(params): apiService.getLikeOtherList(params);
                }
            };
        }
        return onRequestCallListener;
    }
}
