package com.ixnolix.base.login.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.login.api.bizs.IMainBiz;
import com.ixnolix.base.login.api.bizs.impl.MainBiz;
import com.ixnolix.base.login.api.views.IMainView;

/**
 * 首页：查询未读数量
 */
public class MainPresenter {

    private IMainView mainView = null;

    private IMainBiz mainBiz = null;

    public MainPresenter(IMainView mainView) {
        this.mainView = mainView;
        this.mainBiz = new MainBiz();
    }

    public void messageUnread(Context ctx) {
        mainBiz.messageUnread(new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                mainView.getUnreadSuccess(items.getIntValue("visitors"), items.getIntValue("likes"));
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // 查询失败时保留当前显示的数量，下次回到首页再查
            }
        });
    }
}
