/*
 * Submits and updates profile data and fetches user info, balance and VIP fees. The three update
 * methods all post to baseInfosUpdate with a "user" parameter holding a JSON string of the form
 * {"basic":{...}}. They differ only in which basic fields they fill, so each call changes just the
 * fields it sends. The fetch methods send the default params, plus uid where needed.
 */
package com.ixnolix.base.person.api.bizs.impl;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IInfosBiz;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

public class InfosBiz extends BaseBiz implements IInfosBiz {

    @Override
    public void baseInfosSubmit(String avatar_url, String nickname, String birthday,
                                String city, String role, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // The avatar URL is sent as a JSON object string built by concatenation, for example
        // "x.png" becomes {"pic":"x.png"}.
        params.put("cover_pic", "{\"pic\":\"" + avatar_url + "\"}");
        params.put("name", nickname);
        params.put("birthday", birthday);
        params.put("abode", city);
        // The role value is sent under the key "index".
        params.put("index", role);
        Flowable<ResponseBody> flowable = apiService.baseInfosSubmit(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void baseInfosUpdate(String avatar_url, String nickname, String birthday,
                                String city, String role, String size, int high, int weight,
                                BaseSubscriber subscriber) {
        super.initAPIService();

        // Avatar uses key "avatar" here, unlike the "cover_pic" key of the initial submit.
        JSONObject basic = new JSONObject();
        basic.put("avatar", "{\"pic\":\"" + avatar_url + "\"}");
        basic.put("name", nickname);
        basic.put("birthday", birthday);
        basic.put("abode", city);
        basic.put("index", role);
        // size, high and weight are optional. With size "", high 0 and weight 70, only weight is
        // included in basic.
        if (!StringUtil.isEmpty(size)) {
            basic.put("size", size);
        }
        if (high > 0) {
            basic.put("high", high);
        }
        if (weight > 0) {
            basic.put("weight", weight);
        }

        // The fields are nested as user.basic to match the object shape the update endpoint reads.
        JSONObject user = new JSONObject();
        user.put("basic", basic);

        Map<String, Object> params = super.getDefaultParams();
        // The whole nested object is serialized to one string parameter, not sent as separate form
        // keys.
        params.put("user", user.toJSONString());
        Flowable<ResponseBody> flowable = apiService.baseInfosUpdate(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void signatureUpdate(String signature, BaseSubscriber subscriber) {
        super.initAPIService();

        // Uses the same update endpoint and nesting, but carries only about_me, so other basic
        // fields are not sent.
        JSONObject basic = new JSONObject();
        basic.put("about_me", signature);

        JSONObject user = new JSONObject();
        user.put("basic", basic);

        Map<String, Object> params = super.getDefaultParams();
        params.put("user", user.toJSONString());
        Flowable<ResponseBody> flowable = apiService.baseInfosUpdate(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void featureUpdate(String feature, BaseSubscriber subscriber) {
        super.initAPIService();

        JSONObject basic = new JSONObject();
        // Same shape as signatureUpdate, with feature as the single basic field.
        basic.put("feature", feature);

        JSONObject user = new JSONObject();
        user.put("basic", basic);

        Map<String, Object> params = super.getDefaultParams();
        params.put("user", user.toJSONString());
        Flowable<ResponseBody> flowable = apiService.baseInfosUpdate(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void getUserInfos(String to_uid, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // The target is sent as "uid", not the "to_uid" key used by other requests here.
        params.put("uid", to_uid);

        // The default map may lack a token, and the placeholder is added only in that case; an
        // existing token is never overwritten.
        if (!params.containsKey("token")) {
            params.put("token", "i-am-visitor");    //随意填，为了让服务器知道是游客
        }

        Flowable<ResponseBody> flowable = apiService.getUserInfos(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void getMyBalance(BaseSubscriber subscriber) {
        super.initAPIService();
        // Balance and VIP fees below both need only the default params.
        Flowable<ResponseBody> flowable = apiService.getMyBalance(super.getDefaultParams());
        super.request(flowable, subscriber);
    }

    @Override
    public void fetchVIPFees(BaseSubscriber subscriber) {
        super.initAPIService();
        Flowable<ResponseBody> flowable = apiService.fetchVIPFees(super.getDefaultParams());
        super.request(flowable, subscriber);
    }
}
