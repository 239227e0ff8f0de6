/*
 * Fetches VIP subscription data with the default params alone, after initAPIService, and delivers
 * the response through request to the subscriber.
 */
package com.ixnolix.base.person.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IVIPBiz;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

public class VIPBiz extends BaseBiz implements IVIPBiz {

    @Override
    public void fetch(BaseSubscriber subscriber) {
        super.initAPIService();
        // Only the default parameters are sent; fetchVIP needs nothing more.
        Flowable<ResponseBody> flowable = apiService.fetchVIP(super.getDefaultParams());
        super.request(flowable, subscriber);
    }
}
