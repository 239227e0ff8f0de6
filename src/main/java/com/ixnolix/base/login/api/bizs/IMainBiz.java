package com.ixnolix.base.login.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

/**
 * 首页：未读数量（新访客、新喜欢）
 */
public interface IMainBiz {

    void messageUnread(BaseSubscriber subscriber);

}
