package com.ixnolix.base.login.helper;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.agent.ThirdPartyAgent;
import com.ixnolix.base.app.common.api.APIServiceGenerator;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.framework.activity.WebActivity;
import com.ixnolix.base.app.maker.ProgressMaker;
import com.ixnolix.base.login.api.presenter.LoginPresenter;
import com.ixnolix.base.login.api.views.ILoginView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;
import com.umeng.socialize.bean.SHARE_MEDIA;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

/**
 * 登录表单（布局 include_login_form）：手机号+验证码登录、微信登录、用户协议。
 * 登录页与登录弹窗共用，登录成功后先调用 onLoginSuccess，再由 TAgent.intoApp 进入应用
 */
public class LoginForm implements ILoginView {

    /** 再次获取验证码前的等待秒数 */
    private static final int SMS_WAIT_SECONDS = 60;

    private Activity activity;
    private LoginPresenter loginPresenter;

    private EditText mPhoneEt;
    private EditText mCodeEt;
    private Button mSmsBtn;

    public LoginForm(Activity activity, View root) {
        this.activity = activity;
        this.loginPresenter = new LoginPresenter(this);
        mPhoneEt = (EditText) root.findViewById(R.id.et_phone);
        mCodeEt = (EditText) root.findViewById(R.id.et_code);
        mSmsBtn = (Button) root.findViewById(R.id.btn_sms_code);
        setListeners(root);
    }

    /**
     * 登录成功，进入应用之前调用（关闭登录页或弹窗）
     */
    protected void onLoginSuccess() {
    }

    private void setListeners(View root) {
        RxView.clicks(mSmsBtn).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        String phone = mPhoneEt.getText().toString().trim();
                        if (!StringUtil.isMobileNO(phone)) {
                            ToastDialog.showToast(activity, R.string.text_login_phone_error);
                            return;
                        }
                        // 请求期间不能再次点击，失败后恢复
                        mSmsBtn.setEnabled(false);
                        loginPresenter.smsSend(activity, phone);
                    }
                });
        RxView.clicks(root.findViewById(R.id.btn_login_code)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        String phone = mPhoneEt.getText().toString().trim();
                        String code = mCodeEt.getText().toString().trim();
                        if (!StringUtil.isMobileNO(phone)) {
                            ToastDialog.showToast(activity, R.string.text_login_phone_error);
                        } else if (StringUtil.isEmpty(code)) {
                            ToastDialog.showToast(activity, R.string.text_login_code_empty);
                        } else {
                            ProgressMaker.showProgressDialog(activity);
                            loginPresenter.loginByCode(activity, phone, code);
                        }
                    }
                });
        RxView.clicks(root.findViewById(R.id.btn_login_wechat)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        loginByWechat();
                    }
                });
        RxView.clicks(root.findViewById(R.id.tv_agreement)).throttleFirst(500, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        WebActivity.actionStart(activity, APIServiceGenerator.api_H5_User_Agreement());
                    }
                });
    }

    private void loginByWechat() {
        ThirdPartyAgent.getInstance().getPlatformInfo(activity, SHARE_MEDIA.WEIXIN,
                new ThirdPartyAgent.UserInfoListener(activity) {
                    @Override
                    protected void getUserInfoSuccess(SHARE_MEDIA share_media) {
                        // onStart 显示的加载框保留到登录结果返回（loginSuccess/loginFailure 中关闭）
                        loginPresenter.loginByWechat(activity, JSON.toJSONString(params),
                                params.get(ThirdPartyAgent.KEY_AUTH_WEIXIN_UNIONID));
                    }
                });
    }

    @Override
    public void loginSuccess() {
        ProgressMaker.dismissProgressDialog();
        onLoginSuccess();
        TAgent.getIntance().intoApp(activity);
    }

    @Override
    public void loginFailure(String error) {
        ProgressMaker.dismissProgressDialog();
        ToastDialog.showToast(activity, error, R.string.text_login_failure);
    }

    @Override
    public void onSmsSendSuccess(String msg) {
        ToastDialog.showToast(activity, R.string.text_login_code_sent);
        mCodeEt.requestFocus();
        new CountDownTimer(SMS_WAIT_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                mSmsBtn.setText(activity.getString(R.string.text_login_code_wait,
                        (int) Math.ceil(millisUntilFinished / 1000d)));
            }

            @Override
            public void onFinish() {
                mSmsBtn.setText(R.string.text_login_get_code);
                mSmsBtn.setEnabled(true);
            }
        }.start();
    }

    @Override
    public void onSmsSendFailure(String error) {
        ToastDialog.showToast(activity, error, R.string.text_login_code_failure);
        mSmsBtn.setEnabled(true);
    }
}
