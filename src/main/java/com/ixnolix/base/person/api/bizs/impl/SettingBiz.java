/*
 * Sends a sign-out request with just the default params, after initializing apiService, and hands
 * the response to the subscriber.
 */
package com.ixnolix.base.person.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.ISettingBiz;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

public class SettingBiz extends BaseBiz implements ISettingBiz {

    @Override
    public void signOut(BaseSubscriber subscriber) {
        super.initAPIService();
        // No extra keys are needed; request handles the subscription.
        Flowable<ResponseBody> flowable = apiService.signOut(super.getDefaultParams());
        super.request(flowable, subscriber);
    }
}
