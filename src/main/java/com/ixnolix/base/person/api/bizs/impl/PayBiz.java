/*
 * Fetches the auth cost items and creates an Alipay order for a chosen cost. Each call initializes
 * apiService, builds on the default params, and passes the Flowable to request for the subscriber.
 */
package com.ixnolix.base.person.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IPayBiz;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

public class PayBiz extends BaseBiz implements IPayBiz {

    @Override
    public void authCost(BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // The cost list request adds nothing to the default params.
        Flowable<ResponseBody> flowable = apiService.authCost(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void createAlipayOrder(String cost_id, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // The chosen cost item's id is sent as "id"; the order endpoint receives nothing else
        // beyond the defaults.
        params.put("id", cost_id);
        Flowable<ResponseBody> flowable = apiService.createAlipayOrder(params);
        super.request(flowable, subscriber);
    }
}
