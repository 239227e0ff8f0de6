package com.ixnolix.base.login.api.presenter;

import android.content.Context;
import android.provider.Settings;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.base.jpush.JpushAgent;
import com.ixnolix.base.login.api.bizs.ILoginBiz;
import com.ixnolix.base.login.api.bizs.impl.LoginBiz;
import com.ixnolix.base.login.api.views.ILoginView;
import com.ixnolix.cnlib.common.utils.safe.SmsUtils;
import com.ixnolix.ease.chat.EaseMobAgent;

/**
 * 登录：token登录、验证码登录、微信登录、发送验证码
 */
public class LoginPresenter {

    private ILoginView loginView = null;

    private ILoginBiz loginBiz = null;

    public LoginPresenter(ILoginView loginView) {
        this.loginView = loginView;
        this.loginBiz = new LoginBiz();
    }

    public void loginByToken(Context ctx, String token) {
        loginBiz.loginByToken(token, new LoginSubscriber(ctx));
    }

    public void loginByCode(Context ctx, String phone, String code) {
        loginBiz.loginByCode(phone, code, new LoginSubscriber(ctx));
    }

    public void loginByWechat(Context ctx, String wx_content, String unionid) {
        loginBiz.loginByWechat(wx_content, unionid, new LoginSubscriber(ctx));
    }

    public void smsSend(Context ctx, String phone) {
        String conv_time = String.valueOf(System.currentTimeMillis() / 1000);
        String ifa = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        String sign = SmsUtils.smsEncryption(phone, ifa, SysPreferences.getAppSignKey(),
                SysPreferences.getAppEncryptKey(), conv_time);
        loginBiz.smsSend(phone, conv_time, ifa, sign, new BaseSubscriber<Object>(ctx) {
            @Override
            protected void onSuccess(Object items, String msg) {
                loginView.onSmsSendSuccess(msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                loginView.onSmsSendFailure(errorMsg);
            }
        });
    }

    /**
     * 登录成功：保存用户信息，登录聊天账号并设置推送别名
     */
    private class LoginSubscriber extends BaseSubscriber<JSONObject> {

        LoginSubscriber(Context ctx) {
            super(ctx);
        }

        @Override
        protected void onSuccess(JSONObject items, String msg) {
            TAgent.getIntance().getAccountCache().saveUserInfos(items, true);
            String uid_md5 = TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getUid_md5();
            EaseMobAgent.getInstance().login(uid_md5);
            JpushAgent.getIntance().setAlias(uid_md5);
            loginView.loginSuccess();
        }

        @Override
        protected void onFailure(int errorCode, String errorMsg) {
            loginView.loginFailure(errorMsg);
        }
    }
}
