/*
 * Sign-out request; the server's response is delivered to the given subscriber.
 */
package com.ixnolix.base.person.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

public interface ISettingBiz {

    /**
     * 退出提交
     * @param subscriber
     */
    void signOut (BaseSubscriber subscriber);
}
