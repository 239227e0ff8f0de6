/*
 * Declares the login requests (by token, SMS code or WeChat) and the SMS send, each delivering its
 * result to the supplied BaseSubscriber.
 */
package com.ixnolix.base.login.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

public interface ILoginBiz {

    void loginByToken(String token, BaseSubscriber subscriber);

    void loginByCode(String phone, String code, BaseSubscriber subscriber);

    void loginByWechat(String wx_content, String unionid, BaseSubscriber subscriber);

    void smsSend(String phone, String conv_time, String ifa, String sign, BaseSubscriber subscriber);

}
