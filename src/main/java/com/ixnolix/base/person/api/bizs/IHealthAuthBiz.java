package com.ixnolix.base.person.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

/**
 * Health authentication: submit an image URL or skip the step.
 */
public interface IHealthAuthBiz {

    /**
     * 提交健康认证消息
     * @param auth_url
     * @param subscriber
     */
    void submitAuthUrl (String auth_url, BaseSubscriber subscriber);

    /**
     * 快速跳过认证
     * @param subscriber
     */
    void jumpAuth (BaseSubscriber subscriber);
}
