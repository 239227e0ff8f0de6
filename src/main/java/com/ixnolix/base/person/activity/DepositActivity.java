package com.ixnolix.base.person.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.person.api.presenter.DepositPresenter;
import com.ixnolix.base.person.api.presenter.PayPresenter;
import com.ixnolix.base.person.api.views.IDepositView;
import com.ixnolix.base.person.api.views.IPayView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;

/**
 * 缴纳保证金：user/auth_health 给出保证金的 id、金额和名称，支付走支付宝订单（同申请费页）
 */
public class DepositActivity extends BaseActivity implements IDepositView, IPayView {

    private DepositPresenter depositPresenter = null;
    private PayPresenter payPresenter = null;

    /*-- 保证金 id 与名称，getInfoSuccess 之前为空，支付按钮不可用 --*/
    private String depositId = null;
    private String depositLabel = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit);
        super.initToolbar(R.string.text_pay_8, true);
        setListeners();

        ProgressMaker.showProgressDialog(this);
        depositPresenter = new DepositPresenter(this);
        depositPresenter.getInfo(this);
    }

    private void setListeners() {
        //支付
        RxView.clicks(findView(R.id.btn_pay)).throttleFirst(500L, Config.windowDurationTimeUnit)
                .filter(new Predicate<Object>() {
                    @Override
                    public boolean test(@NonNull Object o) throws Exception {
                        return !StringUtil.isEmpty(depositId);
                    }
                })
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        ProgressMaker.showProgressDialog(DepositActivity.this);
                        if (payPresenter == null)
                            payPresenter = new PayPresenter(DepositActivity.this);
                        payPresenter.createAlipayOrder(DepositActivity.this, depositLabel, depositId);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a paid order (RESULT_OK from AlipayActivity) closes the page; otherwise it stays.
        if (resultCode == Activity.RESULT_OK && requestCode == RequstCodeConfig.REQUEST_CODE_ALIPAY) {
            finish();
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void getInfoSuccess(String id, double price, String label) {
        ProgressMaker.dismissProgressDialog();
        depositId = id;
        depositLabel = label;
        ((TextView) findView(R.id.tv_label)).setText(label);
        ((TextView) findView(R.id.tv_price)).setText(StringUtil.format(this, R.string.text_pay_10, price));
        findView(R.id.btn_pay).setEnabled(true);
    }

    @Override
    public void getInfoFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, error, R.string.text_pay_20);
    }

    @Override
    public void authCostSuccess(String title, String id) {
    }

    @Override
    public void createAlipaySuccess(String title, String htmls) {
        ProgressMaker.dismissProgressDialog();
        AlipayActivity.actionStart(this, title, htmls);
    }

    @Override
    public void doFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(this, error, R.string.text_person_106);
    }
}
