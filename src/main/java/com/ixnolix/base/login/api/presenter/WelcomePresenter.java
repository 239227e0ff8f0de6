package com.ixnolix.base.login.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.common.preference.SysPreferences;
import com.ixnolix.base.login.api.bizs.IConfigBiz;
import com.ixnolix.base.login.api.bizs.impl.ConfigBiz;
import com.ixnolix.base.login.api.views.IWelcomeView;
import com.ixnolix.cnlib.framework.dialog.ToastDialog;

/**
 * 启动页：渠道logo与系统配置
 */
public class WelcomePresenter {

    private IWelcomeView welcomeView = null;

    private IConfigBiz configBiz = null;

    public WelcomePresenter(IWelcomeView welcomeView) {
        this.welcomeView = welcomeView;
        this.configBiz = new ConfigBiz();
    }

    public void getAndroidLogo(Context ctx) {
        configBiz.getAndroidLogo(new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                welcomeView.getLogoUrlSuccess(items.getString("logo"));
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // 没有logo也继续请求配置
                welcomeView.getLogoUrlSuccess(null);
            }
        });
    }

    public void getConfigs(final Context ctx) {
        configBiz.getConfigs(new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                SysPreferences.saveAppSignKey(items.getString("sign_key"));
                SysPreferences.saveAppEncryptKey(items.getString("encrypt_key"));
                TAgent.getIntance().setNewestVersion(items.getString("version"));
                welcomeView.getConfigsSuccess();
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // 配置失败时提示用户，继续进入应用
                ToastDialog.showToast(ctx, errorMsg);
                welcomeView.getConfigsSuccess();
            }
        });
    }
}
