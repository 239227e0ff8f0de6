/*
 * Sends blacks join and undo requests for one target uid. Both methods follow the same steps:
 * initialize apiService, add to_uid to the default params, and hand the Flowable to request for
 * the subscriber.
 */
package com.ixnolix.base.person.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IBlacksBiz;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

public class BlacksBiz extends BaseBiz implements IBlacksBiz {

    @Override
    public void blacksJoin(String to_uid, BaseSubscriber subscriber) {
        // initAPIService must run before apiService is read on the next lines.
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // Both endpoints take the same single extra key; only the apiService method differs.
        params.put("to_uid", to_uid);
        Flowable<ResponseBody> flowable = apiService.blacksJoin(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void blacksUndo(String to_uid, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        params.put("to_uid", to_uid);
        Flowable<ResponseBody> flowable = apiService.blacksUndo(params);
        super.request(flowable, subscriber);
    }
}
