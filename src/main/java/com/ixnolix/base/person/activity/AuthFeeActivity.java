package com.ixnolix.base.person.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.APIServiceGenerator;
import com.ixnolix.base.app.common.config.RequstCodeConfig;
import com.ixnolix.base.app.framework.activity.WebActivity;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.person.api.presenter.PayPresenter;
import com.ixnolix.base.person.api.views.IPayView;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("SetJavaScriptEnabled")
public class AuthFeeActivity
        extends WebActivity
        implements IPayView {

    @Override
    protected int setLayoutView() {
        return R.layout.activity_web_full;
    }

    private PayPresenter payPresenter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Writing the extra first replaces any URL the caller put into the intent.
        getIntent().putExtra(EXTRAS_KEY_HTTP_URL, APIServiceGenerator.api_H5_User_Apply());
        super.onCreate(savedInstanceState);
        super.initStatusBar(R.id.v_statusbar, android.R.color.transparent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for the Alipay request is handled here; everything else goes to the
        // superclass.
        if (resultCode == Activity.RESULT_OK
                && requestCode == RequstCodeConfig.REQUEST_CODE_ALIPAY) {
            TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().setAuth_fees_status(true);
            TAgent.getIntance().intoMainActivity(this);
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void initDefaultSettings() {
        super.initDefaultSettings();
        mWebView.getSettings().setJavaScriptEnabled(true);
    }

    @Override
    protected boolean shouldOverrideUrlLoadingSelf(WebView view, String url) {
        // The URL is decoded so that a percent-encoded scheme still matches. If decoding fails,
        // the raw URL is used, and the decoded form is also what the superclass receives.
        try {
            // 传入值 boy://app/payAuth，直接调用支付接口
            url = URLDecoder.decode(url, "UTF-8");
        } catch (UnsupportedEncodingException e) {

        }
        if (url.startsWith("boy://app/payAuth")) {
            getAuthCost();
            return true;
        } else {
            return super.shouldOverrideUrlLoadingSelf(view, url);
        }
    }

    private void getAuthCost() {
        ProgressMaker.showProgressDialog(this);
        if (payPresenter == null)
            payPresenter = new PayPresenter(this);

        payPresenter.authCost(this);
    }

    /**
     * The progress dialog from getAuthCost stays open until the order is created or a step fails.
     */
    @Override
    public void authCostSuccess(String title, String id) {
        if (payPresenter == null)
            payPresenter = new PayPresenter(this);

        payPresenter.createAlipayOrder(this, title, id);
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
