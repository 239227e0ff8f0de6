/*
 * VIP centre screen. It shows the member-fee status and balances from the cached account, plus two
 * lists that each use a VIPAdapter. mRvAdapter1 shows either packages or moneys, depending on the
 * selected tab, and mRvAdapter2 shows members. Pull-to-refresh calls VIPPresenter.fetchVIPFees,
 * and fetchSuccess caches packages and moneys so a tab switch can swap lists without refetching.
 * Adapter clicks reach buyVip or rechargeMoney, which create an Alipay order via PayPresenter and
 * open AlipayActivity. An OK Alipay result triggers another refresh.
 */
package com.ixnolix.base.person.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.app.framework.activity.WebActivity;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.PullMaker;
import com.ixnolix.base.person.adapter.VIPAdapter;
import com.ixnolix.base.person.api.presenter.PayPresenter;
import com.ixnolix.base.person.api.presenter.VIPPresenter;
import com.ixnolix.base.person.api.views.IPayView;
import com.ixnolix.base.person.api.views.IVIPView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshScrollView;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.listener.OnRefreshListener;
import com.ixnolix.cnlib.framework.ui.pulltorefresh.support.ScrollLinearLayoutManager;
import com.ixnolix.cnlib.framework.ui.scrollview.ObservableScrollView;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * ==========================
 * VIP中心
 * ==========================
 */

public class VIPCenterActivity extends BaseActivity implements IVIPView, IPayView, VIPAdapter.OnChildClickListener, OnRefreshListener<ObservableScrollView> {

    /**
     * Pull-to-refresh container, also driven from code through doRefreshing(true).
     */
    protected PullToRefreshScrollView mListPsv = null;

    /**
     * The three tips are switched by member fee status in showInfos. Tips 1 and 2 show together,
     * and tip 3 shows alone.
     */
    private TextView mVipTip1 = null;
    private TextView mVipTip2 = null;
    private TextView mVipTip3 = null;

    private TextView mMoneysTv = null;
    private TextView mBeansTv = null;

    private RelativeLayout mVipTab = null;
    private RelativeLayout mMoneyTab = null;

    /**
     * One list shared by both tabs. Its content is replaced on each tab switch and after each
     * fetch.
     */
    private RecyclerView mRvList1 = null;
    private VIPAdapter mRvAdapter1 = null;

    /**
     * Shows the members array only, independent of the selected tab.
     */
    private RecyclerView mRvList2 = null;
    private VIPAdapter mRvAdapter2 = null;

    /**
     * True selects the VIP tab. The tab click filters drop clicks on the tab already selected, and
     * fetchSuccess reads this to pick the data for mRvAdapter1.
     */
    private boolean isVipTabSelected = true;

    private VIPPresenter vipPresenter = null;

    /**
     * Arrays from the last fetchSuccess. They are null until the first fetch succeeds, and that
     * null is what a tab switch passes to the adapter before then.
     */
    private JSONArray packages = null;
    private JSONArray moneys = null;

    /**
     * Created on first use and shared by buyVip and rechargeMoney.
     */
    private PayPresenter payPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_center);

        super.initToolbar(R.string.text_person_107, true);

        // Views must exist before setListeners and showInfos use them.
        initViews();
        setListeners();
        showInfos();
        // Starts the initial load through the pull-to-refresh control.
        mListPsv.doRefreshing(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful Alipay return refreshes the page. Every other result goes to the
        // superclass.
        if (resultCode == RESULT_OK && requestCode == RequstCodeConfig.REQUEST_CODE_ALIPAY) {
            mListPsv.doRefreshing(true);
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void initViews() {
        mListPsv = findView(R.id.psv_list);
        PullMaker.setDefaultLabel(mListPsv);

        mVipTip1 = findView(R.id.tv_vip_tip_1);
        mVipTip1.setVisibility(View.VISIBLE);
        mVipTip2 = findView(R.id.tv_vip_tip_2);
        mVipTip2.setVisibility(View.VISIBLE);
        mVipTip3 = findView(R.id.tv_vip_tip_3);
        mVipTip3.setVisibility(View.GONE);

        mMoneysTv = findView(R.id.tv_moneys);
        mBeansTv = findView(R.id.tv_beans);

        mVipTab = findView(R.id.btn_tab_vip);
        mMoneyTab = findView(R.id.btn_tab_money);

        // Both content sections start hidden, and fetchSuccess shows each one only if it has data.
        findView(R.id.id_content_1).setVisibility(View.GONE);
        findView(R.id.id_content_2).setVisibility(View.GONE);

        mRvList1 = findView(R.id.rv_list);
        // Both lists sit inside the pull scroll view and use ScrollLinearLayoutManager.
        mRvList1.setLayoutManager(new ScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvAdapter1 = new VIPAdapter();
        mRvList1.setAdapter(mRvAdapter1);


        mRvList2 = findView(R.id.rv_list_2);
        mRvList2.setLayoutManager(new ScrollLinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRvAdapter2 = new VIPAdapter();
        mRvList2.setAdapter(mRvAdapter2);
    }

    private void showInfos() {
        //VIP提示
        if (TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().getMember_fees_status() == 1) {
            mVipTip1.setVisibility(View.VISIBLE);
            mVipTip2.setVisibility(View.VISIBLE);
            mVipTip3.setVisibility(View.GONE);
            mVipTip3.setText("");

            String des = TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().getMember_fees_desc();
            if (StringUtil.isEmpty(des)) des = "0";
            mVipTip2.setText(des);
        } else if (TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().getMember_fees_status() == 2) {
            mVipTip1.setVisibility(View.GONE);
            mVipTip2.setVisibility(View.GONE);
            mVipTip3.setVisibility(View.VISIBLE);

            String des = TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().getMember_fees_desc();
            if (StringUtil.isEmpty(des)) {
                mVipTip3.setText(R.string.text_person_109);
            }else {
                mVipTip3.setText(des);
            }
            mVipTip2.setText("");
        }else {
            mVipTip1.setVisibility(View.VISIBLE);
            mVipTip2.setVisibility(View.VISIBLE);
            mVipTip3.setVisibility(View.GONE);
            mVipTip3.setText("");
            mVipTip2.setText("0");
        }

        //余额
        mMoneysTv.setText(StringUtil.format(this, R.string.text_boys_sys_15, TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().getMoney()));
        mBeansTv.setText(StringUtil.format(this, R.string.text_boys_sys_16, TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().getAmount()));
    }

    private void setListeners() {
        mListPsv.setOnRefreshListener(this);
        mRvAdapter1.setListener(this);
        mRvAdapter2.setListener(this);

        //消费记录
        RxView.clicks(findView(R.id.btn_cost_detail))
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
            @Override
            public void accept(@NonNull Object o) throws Exception {
                startActivity(new Intent(VIPCenterActivity.this, SpendingActivity.class));
            }
        });

        //VIP类型切换
        RxView.clicks(mVipTab)
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        // Passes only when the money tab is current, so repeated VIP-tab clicks do
                        // nothing.
                        return !isVipTabSelected;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        isVipTabSelected = true;

                        //修改标签显示
                        findView(R.id.tv_vip_label).setEnabled(false);
                        findView(R.id.tv_money_label).setEnabled(true);

                        //修改横线显示
                        findView(R.id.tv_vip_line).setVisibility(View.VISIBLE);
                        findView(R.id.tv_money_line).setVisibility(View.GONE);

                        //设置数据
                        mRvAdapter1.setNewList(packages, VIPAdapter.TYPE_PACKAGES);
                    }
                });
        RxView.clicks(mMoneyTab)
                .throttleFirst(500, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return isVipTabSelected;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        isVipTabSelected = false;

                        //修改标签显示
                        findView(R.id.tv_vip_label).setEnabled(true);
                        findView(R.id.tv_money_label).setEnabled(false);

                        //修改横线显示
                        findView(R.id.tv_vip_line).setVisibility(View.GONE);
                        findView(R.id.tv_money_line).setVisibility(View.VISIBLE);

                        //设置数据
                        mRvAdapter1.setNewList(moneys, VIPAdapter.TYPE_MONEYS);
                    }
                });
    }

    @Override
    public void onRefresh(PullToRefreshBase<ObservableScrollView> refreshView) {
        PullMaker.setLastUpdatedLabel(mListPsv);

        // Created on the first refresh and reused by later ones.
        if (vipPresenter == null) vipPresenter = new VIPPresenter(this);
        vipPresenter.fetchVIPFees(this);
    }

    @Override
    public void fetchSuccess(JSONArray members, JSONArray packages, JSONArray moneys) {
        // Ends the pull animation before the UI is updated.
        mListPsv.onRefreshComplete();
        this.packages = packages;
        this.moneys = moneys;

        //刷新金币瓜子余额显示
        showInfos();

        //处理VIP信息内容显示与隐藏
        if (StringUtil.isEmpty(members)) {
            findView(R.id.id_content_1).setVisibility(View.GONE);
        }else {
            findView(R.id.id_content_1).setVisibility(View.VISIBLE);
        }
        if (StringUtil.isEmpty(packages) && StringUtil.isEmpty(moneys)) {
            findView(R.id.id_content_2).setVisibility(View.GONE);
        }else {
            findView(R.id.id_content_2).setVisibility(View.VISIBLE);
        }

        //设置VIP列表信息
        if (isVipTabSelected) {
            mRvAdapter1.setNewList(packages, VIPAdapter.TYPE_PACKAGES);
        }else {
            mRvAdapter1.setNewList(moneys, VIPAdapter.TYPE_MONEYS);
        }
        mRvAdapter2.setNewList(members, VIPAdapter.TYPE_MEMBERS);
    }

    @Override
    public void fetchFailure(String error) {
        mListPsv.onRefreshComplete();
        ToastDialog.showToast(this, error);
    }

    @Override
    public void buyVip(String title, String id) {

        if (payPresenter == null) payPresenter = new PayPresenter(this);
        // Buying and recharging both create an Alipay order from the clicked item's title and id.
        payPresenter.createAlipayOrder(this, title, id);
    }

    @Override
    public void rechargeMoney(String title, String id) {//充值

        if (payPresenter == null) payPresenter = new PayPresenter(this);
        payPresenter.createAlipayOrder(this, title, id);
    }

    @Override
    public void lookRight(int id, String title, String url) {
        // Only the URL is used. The id and title are ignored.
        WebActivity.actionStart(this, url);
    }

    @Override
    public void authCostSuccess(String title, String id) {
    }

    @Override
    public void createAlipaySuccess(String title, String htmls) {
        ProgressMaker.dismissProgressDialog();
        // Opens the returned Alipay HTML under the given title. A RESULT_OK with
        // REQUEST_CODE_ALIPAY then refreshes this page in onActivityResult.
        AlipayActivity.actionStart(this, title, htmls);
    }

    @Override
    public void doFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        // An empty error falls back to the generic text_person_106 message.
        if (StringUtil.isEmpty(error)) {
            ToastDialog.showToast(this, R.string.text_person_106);
        }else {
            ToastDialog.showToast(this, error);
        }
    }
}
