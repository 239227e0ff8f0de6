/*
 * Fetches deposit info with only the default parameters, after making sure apiService is set up,
 * and hands the result to the subscriber.
 */
package com.ixnolix.base.person.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IDepositBiz;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

public class DepositBiz extends BaseBiz implements IDepositBiz {

    @Override
    public void getInfo(BaseSubscriber subscriber) {
        super.initAPIService();
        // No extra keys are added; the default params alone form the request.
        Flowable<ResponseBody> flowable = apiService.getDepositInfo(super.getDefaultParams());
        super.request(flowable, subscriber);
    }
}
