/*
 * Sends a like or unlike request for one user through the shared base request machinery. A flag
 * picks the endpoint.
 */
package com.ixnolix.base.home.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.home.api.bizs.ILikeBiz;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * @ClassName: TaPesonBiz
 * @Description: 他的信息管理
 */
public class TaPesonBiz extends BaseBiz implements ILikeBiz {
    @Override
    public void like_him(String to_uid, boolean like, BaseSubscriber subscriber) {
        // initAPIService must run first, since apiService is read below.
        super.initAPIService();

        Map<String, Object> params = super.getDefaultParams();
        params.put("to_uid", to_uid);

        Flowable<ResponseBody> flowable = null;
        // true calls likeHim and false calls unlikeHim, and both get the same default params plus
        // to_uid.
        if (like) {
            flowable = apiService.likeHim(params);
        } else {
            flowable = apiService.unlikeHim(params);
        }
        super.request(flowable, subscriber);
    }
}
