/*
 * Submits a health-auth image URL, or requests skipping auth. Each call initializes apiService,
 * builds on the default params, and passes the Flowable to request for the subscriber.
 */
package com.ixnolix.base.person.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IHealthAuthBiz;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

public class HealthAuthBiz extends BaseBiz implements IHealthAuthBiz {

    @Override
    public void submitAuthUrl(String auth_url, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // The URL is wrapped by string concatenation into a one-element JSON array, so auth_url
        // "a.jpg" becomes [{"pic":"a.jpg"}]. Nothing is escaped.
        params.put("pic", "[{\"pic\":\"" + auth_url + "\"}]");
        Flowable<ResponseBody> flowable = apiService.healthAuthSubmit(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void jumpAuth(BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // Skipping needs no extra parameters beyond the defaults.
        Flowable<ResponseBody> flowable = apiService.healthAuthJump(params);
        super.request(flowable, subscriber);
    }
}
