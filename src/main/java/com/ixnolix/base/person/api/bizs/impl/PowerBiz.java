/*
 * Queries a user power of the given type through apiService.userPower. It optionally targets
 * another uid, and delivers the result to the subscriber after the usual initAPIService and
 * default params steps.
 */
package com.ixnolix.base.person.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IPowerBiz;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

public class PowerBiz extends BaseBiz implements IPowerBiz {

    @Override
    public void getPower(String power_type, String to_uid, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        params.put("power_type", power_type);
        // An empty or absent to_uid leaves the key out, so the query carries only power_type and
        // the defaults.
        if (!StringUtil.isEmpty(to_uid)) {
            params.put("to_uid", to_uid);
        }
        Flowable<ResponseBody> flowable = apiService.userPower(params);
        super.request(flowable, subscriber);
    }
}
