/*
 * Bottom dialog that lets the user pick a tip amount from a wheel loaded from XML. It checks the
 * amount against the cached balance and hands it to a listener; the dialog does not send anything
 * itself. The layout is built only on the first show, and later shows reset the wheel to the first
 * item. Every show refreshes the balance through MoneyPresenter, with this dialog as its
 * IMoneyView. Callers set the target with setInfos and a listener with setListener before the user
 * taps send; with no listener, taps are dropped.
 */
package com.ixnolix.base.comment.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.app.maker.TipMaker;
import com.ixnolix.base.comment.api.presenter.MoneyPresenter;
import com.ixnolix.base.comment.api.views.IMoneyView;
import com.ixnolix.base.person.activity.VIPCenterActivity;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.BaseDialog;
import com.ixnolix.cnlib.framework.ui.wheelpicker.core.AbstractWheelPicker;
import com.ixnolix.cnlib.framework.ui.wheelpicker.utils.WheelXmlParser;
import com.ixnolix.cnlib.framework.ui.wheelpicker.view.WheelCurvedPicker;
import com.ixnolix.cnlib.framework.ui.wheelpicker.widget.IWheelVo;
import com.ixnolix.cnlib.framework.ui.wheelpicker.widget.WheelAVo;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * 打赏
 */

public class SendAmountDialog extends BaseDialog implements IMoneyView{

    /**
     * 是否已初始化
     */
    private boolean is_init = false;

    /**
     * Passed unchanged to onSend together with id.
     */
    private String to_uid;

    private int id;

    private TextView mBalanceTv = null;

    private TextView mCostTv = null;

    private TextView mSendBtn = null;

    private WheelCurvedPicker mDataPicker = null;

    /**
     * While null, the send button's filter drops every tap.
     */
    private OnSendListener listener = null;

    public SendAmountDialog(Context context) {
        super(context);
    }

    public void setInfos(String to_uid, int id) {
        this.to_uid = to_uid;
        this.id = id;
    }

    public void setListener(OnSendListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        super.show();
        // On later shows the cost label is rewritten directly from the item selected after the
        // reset.
        if(is_init){
            mDataPicker.setItemIndex(0);
            mCostTv.setText("-" + StringUtil.format(mContext, R.string.text_boys_sys_14, mDataPicker.getSelectedData().getValue()));
        }else {
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            // Set before the setup below, so every later show takes the reset branch instead of
            // building the layout again.
            is_init = true;
            super.showBottom(true);
            setContentView(R.layout.dialog_send_amount);
            getWindow().setWindowAnimations(R.style.cnlib_popupWindowAnim);

            // Must run before setListeners and loadDatas, which use the views it finds.
            initViews();
            setListeners();
            loadDatas();
        }
        // Runs on every show, so the balance shown is refreshed each time the dialog opens.
        getMyBalance();
    }

    private void initViews() {
        mBalanceTv = (TextView) findViewById(R.id.tv_balance);
        mCostTv = (TextView) findViewById(R.id.tv_cost);
        mSendBtn = (TextView) findViewById(R.id.btn_send);
        mDataPicker = (WheelCurvedPicker) findViewById(R.id.wcp_a);
    }

    private void setListeners() {
        mDataPicker.setOnWheelChangeListener(new AbstractWheelPicker.OnWheelChangeListener() {
            @Override
            public void onWheelScrolling(float deltaX, float deltaY) {
            }

            @Override
            public void onWheelSelected(int position, IWheelVo data) {
                mCostTv.setText("-" + StringUtil.format(mContext, R.string.text_boys_sys_14, data.getValue()));
            }

            @Override
            public void onWheelScrollStateChanged(int state) {
                // 滚动中禁止发送
                if (state != 0) {
                    mSendBtn.setEnabled(false);
                } else {
                    mSendBtn.setEnabled(true);
                }
            }
        });
        // throttleFirst lets only the first click through in each 500-unit window of
        // Config.windowDurationTimeUnit, so a double tap does not open the page twice.
        RxView.clicks(findViewById(R.id.btn_balance))
                .throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        toRecharge();
                    }
                });
        // The amount is read from the wheel when the tap happens, not from the last selection
        // event.
        RxView.clicks(mSendBtn).throttleFirst(500L, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return listener != null;
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        int cost = mDataPicker.getSelectedData().getValue();
                        // Closes the dialog only when the balance is enough; otherwise it stays
                        // open under the top-up prompt.
                        if (check(cost)) {
                            dismiss();
                            listener.onSend(to_uid, id, cost);
                        }

                    }
                });
    }

    /**
     * 校验余额,不足时提示充值
     */
    private boolean check(int cost) {
        // Compares against the cached balance, which may be stale until getMyBalanceResult updates
        // it. With a balance of 30, a cost of 50 shows the prompt and returns false, while a cost
        // equal to the balance passes.
        if (cost > TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().getMoney()) {
            TipMaker.builder(mContext, R.string.text_comment_17)
                    .setCancelable(true).setCanceledOnTouchOutside(true)
                    .setRightLabel(R.string.text_comment_18)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the right button goes to recharge; any other button just closes
                            // the prompt.
                            if (view.getId() == R.id.right_btn) {
                                toRecharge();
                            }
                        }
                    }).create().show();
            return false;
        }
        return true;
    }

    /**
     * 跳余额页面(那就先跳会员中心)
     */
    private void toRecharge() {
        mContext.startActivity(new Intent(mContext, VIPCenterActivity.class));
        // The dialog closes so it is not left behind the new screen.
        dismiss();
    }

    private void loadDatas() {
        // Shows the cached balance at once; getMyBalanceResult replaces it when the fetch returns.
        mBalanceTv.setText(StringUtil.format(mContext, R.string.text_boys_sys_14, TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().getMoney()));
        WheelAVo wheelAVo  = WheelXmlParser.parserWheelAXML(mContext, R.xml.wheel_amount, false);
        mDataPicker.setData(wheelAVo.getList());
        // The unit label stays hidden unless the XML gives a unit.
        if( ! StringUtil.isEmpty(wheelAVo.getUnit())){
            TextView mUnitTv = (TextView) findViewById(R.id.tv_unit_a);
            mUnitTv.setText(wheelAVo.getUnit());
            mUnitTv.setVisibility(View.VISIBLE);
        }
    }

    private MoneyPresenter moneyPresenter = null;
    /**
     * 获取余额
     */
    private void getMyBalance(){
        ProgressMaker.showProgressDialog(mContext);
        if (moneyPresenter == null)
            moneyPresenter = new MoneyPresenter(this);
        moneyPresenter.getMyBalance(mContext);
    }

    @Override
    public void getMyBalanceResult() {
        // Runs after both success and failure, so the progress dialog opened in getMyBalance is
        // always closed.
        ProgressMaker.dismissProgressDialog();
        mBalanceTv.setText(StringUtil.format(mContext, R.string.text_boys_sys_14, TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().getMoney()));
    }

    /**
     * Receives to_uid and id from setInfos and the selected cost, and is called only after the
     * balance check passes.
     */
    public interface OnSendListener {
        void onSend(String to_uid, int id, int cost);
    }
}
