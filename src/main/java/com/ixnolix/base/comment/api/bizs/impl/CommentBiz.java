/*
 * Sends the comment requests through the base class's API service. Each method follows the same
 * order. initAPIService prepares apiService and getDefaultParams supplies the shared parameter
 * map. The method then adds its own fields, and the resulting Flowable is handed to request
 * together with the subscriber.
 */
package com.ixnolix.base.comment.api.bizs.impl;

import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.comment.api.bizs.ICommentBiz;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.common.utils.sys.LocationAgent;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

public class CommentBiz extends BaseBiz implements ICommentBiz {

    @Override
    public void getDetail(int trend_id, BaseSubscriber subscriber) {
        // This call must come before apiService is used below.
        super.initAPIService();

        Map<String, Object> params = super.getDefaultParams();
        params.put("trend_id", trend_id);

        Flowable<ResponseBody> flowable = apiService.commentsDetail(params);

        super.request(flowable, subscriber);
    }

    @Override
    public void publishDetail(String content, String pics, BaseSubscriber subscriber) {
        super.initAPIService();

        Map<String, Object> params = super.getDefaultParams();
        // The pic field is sent only when pics is non-empty.
        if (!StringUtil.isEmpty(pics)) {
            params.put("pic", pics);
        }
        params.put("content", content);
        // The location falls back from city to province, and then to the stored user's abode when
        // user info exists. If all of these are empty, whatever value remains is still sent.
        String location=LocationAgent.getIntance().getLoc_city();
        if(StringUtil.isEmpty(location)){
            location=LocationAgent.getIntance().getLoc_province();
        }
        if(StringUtil.isEmpty(location)&& TAgent.getIntance().getAccountCache().getUserInfo()!=null){
            location=TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().getAbode();
        }
        params.put("location", location);
        Flowable<ResponseBody> flowable = apiService.commentsPublish(params);

        super.request(flowable, subscriber);
    }

    @Override
    public void deleteDetail(int trend_id, BaseSubscriber subscriber) {
        super.initAPIService();

        Map<String, Object> params = super.getDefaultParams();
        params.put("trend_id", trend_id);

        Flowable<ResponseBody> flowable = apiService.commentsDelete(params);

        super.request(flowable, subscriber);
    }

    @Override
    public void sendAmount(String to_uid, int trend_id, int amount, BaseSubscriber subscriber) {
        super.initAPIService();

        Map<String, Object> params = super.getDefaultParams();

        // to_uid, trend_id and amount are added on top of the default parameters before the
        // request is built.
        params.put("to_uid", to_uid);
        params.put("trend_id", trend_id);
        params.put("amount", amount);

        Flowable<ResponseBody> flowable = apiService.sendAmount(params);

        super.request(flowable, subscriber);
    }
}
