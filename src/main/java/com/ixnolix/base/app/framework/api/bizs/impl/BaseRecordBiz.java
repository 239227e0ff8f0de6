/*
 * Builds a paged list request. The default params plus page, count and an optional max_time go to
 * a caller-supplied OnRequestCallListener, which picks the API call and returns a Flowable.
 * BaseBiz.request then runs that Flowable with the given subscriber.
 */
package com.ixnolix.base.app.framework.api.bizs.impl;

import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.framework.api.bizs.IBaseRecordBiz;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

public class BaseRecordBiz extends BaseBiz implements IBaseRecordBiz {
    @Override
    public void getList(int page, String max_time, BaseSubscriber subscriber, OnRequestCallListener callListener) {
        // Runs before apiService is handed to the listener below.
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        params.put("page", page); params.put("count", Config.REQUEST_LIMIT);
        // An empty max_time is left out of the request; refreshes from the presenters pass null
        // here.
        if (!StringUtil.isEmpty(max_time)) params.put("max_time", max_time);
        Flowable<ResponseBody> call = callListener.call(apiService, params);
        // A null Flowable sends no request, and the subscriber is never called.
        if (call != null)
            super.request(call, subscriber);
    }

    /**
     * 产生一个请求
     */
    public interface OnRequestCallListener {
        Flowable<ResponseBody> call(APIService apiService, Map<String, Object> params);
    }
}
