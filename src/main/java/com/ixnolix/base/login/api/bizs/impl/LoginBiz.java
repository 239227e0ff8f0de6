/*
 * Builds the login and SMS requests: each method starts from getDefaultParams, adds its own
 * fields, obtains a Flowable from apiService and passes it, together with the subscriber, to
 * BaseBiz.request. The three login methods also call putLoacations on the map, while smsSend does
 * not.
 */
package com.ixnolix.base.login.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.login.api.bizs.ILoginBiz;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

public class LoginBiz extends BaseBiz implements ILoginBiz {

    @Override
    public void loginByToken(String token, BaseSubscriber subscriber) {
        // initAPIService runs before apiService is read, as it does in every method here.
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // putLoacations adds its entries to the same map that is then sent.
        putLoacations(params);
        Flowable<ResponseBody> flowable = apiService.loginByToken(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void loginByCode(String phone, String code, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        putLoacations(params);
        // The phone and the code go under the keys "phone" and "code", alongside the default and
        // location entries.
        params.put("phone", phone);
        params.put("code", code);

        Flowable<ResponseBody> flowable = apiService.loginByCode(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void loginByWechat(String wx_content, String unionid, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        putLoacations(params);
        params.put("wx_content", wx_content);
        // The unionid argument is sent under the key "union_id", not "unionid".
        params.put("union_id", unionid);

        Flowable<ResponseBody> flowable = apiService.loginByWechat(params);
        super.request(flowable, subscriber);
    }

    @Override
    public void smsSend(String phone, String conv_time, String ifa, String sign, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // No location entries are added for the SMS send; only the default parameters and these
        // fields are sent.
        params.put("phone", phone);
        params.put("conv_time", conv_time);
        params.put("ifa", ifa);
        params.put("sign", sign);
        // sms_channel is always sent as 0, whatever the caller passes.
        params.put("sms_channel", 0);

        Flowable<ResponseBody> flowable = apiService.smsSend(params);
        super.request(flowable, subscriber);
    }

}
