package com.ixnolix.base.login.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.login.api.bizs.IMainBiz;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

public class MainBiz extends BaseBiz implements IMainBiz {

    @Override
    public void messageUnread(BaseSubscriber subscriber) {
        super.initAPIService();
        Flowable<ResponseBody> flowable = apiService.messageUnread(super.getDefaultParams());
        super.request(flowable, subscriber);
    }
}
