/*
 * Implements IConfigBiz by building request Flowables from apiService with values read from
 * TAgent's cache and handing each, together with the caller's subscriber, to BaseBiz.request. Each
 * method calls initAPIService first, before apiService is read.
 */
package com.ixnolix.base.login.api.bizs.impl;

import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.login.api.bizs.IConfigBiz;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

public class ConfigBiz extends BaseBiz implements IConfigBiz {

    @Override
    public void getAndroidLogo(BaseSubscriber subscriber) {
        super.initAPIService();
        // The logo request is keyed only by the channel value from TAgent's cache.
        Flowable<ResponseBody> flowable = apiService.getAndroidLogo(TAgent.getIntance().getTCache().getUmeng_channel());
        super.request(flowable, subscriber);
    }

    @Override
    public void getConfigs(BaseSubscriber subscriber) {
        super.initAPIService();
        // The config request sends the channel, app id and app version from TAgent's cache, in
        // that argument order.
        Flowable<ResponseBody> flowable = apiService.getConfigs(TAgent.getIntance().getTCache().getUmeng_channel(), TAgent.getIntance().getTCache().getApp_id(), TAgent.getIntance().getTCache().getApp_version());
        super.request(flowable, subscriber);
    }

}
