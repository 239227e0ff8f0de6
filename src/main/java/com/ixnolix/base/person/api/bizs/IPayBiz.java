package com.ixnolix.base.person.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

/**
 * Payment requests: fetch authentication cost items, or create an Alipay order by id.
 */
public interface IPayBiz {

    /**
     * 拉取认证费用项目
     * @param subscriber
     */
    void authCost(BaseSubscriber subscriber);

    /**
     * 创建支付宝订单
     * @param cost_id
     * @param subscriber
     */
    void createAlipayOrder (String cost_id, BaseSubscriber subscriber);
}
