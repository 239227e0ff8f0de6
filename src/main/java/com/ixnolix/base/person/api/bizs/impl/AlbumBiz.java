/*
 * Sends album save and delete requests. Each call first runs initAPIService so apiService is
 * ready. It then starts from the default parameter map, adds its own key, and passes the resulting
 * Flowable to request, which delivers the response to the subscriber.
 */
package com.ixnolix.base.person.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IAlbumBiz;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

public class AlbumBiz extends BaseBiz implements IAlbumBiz {

    @Override
    public void save(String pics, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // The pics string goes under the "content" key exactly as given; any encoding is the
        // caller's job.
        params.put("content", pics);
        Flowable<ResponseBody> flowable = apiService.albumAdd(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void delete(String ids, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // ids are sent under "id" in one string, so a batch delete relies on the caller's own
        // joining format.
        params.put("id", ids);
        Flowable<ResponseBody> flowable = apiService.albumDels(params);
        super.request(flowable, subscriber);
    }
}
