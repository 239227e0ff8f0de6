/*
 * Signs the user out through SettingBiz and reports the outcome to the ISettingView given to the
 * constructor.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.ISettingBiz;
import com.ixnolix.base.person.api.bizs.impl.SettingBiz;
import com.ixnolix.base.person.api.views.ISettingView;

public class SettingPresenter {

    private ISettingView settingView = null;

    private ISettingBiz settingBiz = null;

    public SettingPresenter(ISettingView settingView) {
        this.settingView = settingView;
    }

    public void signOut(Context ctx) {
        if (null == settingBiz)
            settingBiz = new SettingBiz();
        settingBiz.signOut(new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // The call counts as a success only when the response carries logout equal to 1.
                // Any other body is sent to onFailure with code 0 and a null message, so
                // signOutFailure can receive null.
                if (items.containsKey("logout") && items.getIntValue("logout") == 1)
                    settingView.signOutSuccess(msg);
                else onFailure(0, null);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                settingView.signOutFailure(errorMsg);
            }
        });
    }

}
