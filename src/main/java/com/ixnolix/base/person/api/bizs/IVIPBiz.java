/*
 * Single VIP fetch call; the response is handed to the passed subscriber.
 */
package com.ixnolix.base.person.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

public interface IVIPBiz {

    /**
     * 拉取VIP订阅信息
     * @param subscriber
     */
    void fetch (BaseSubscriber subscriber);
}
