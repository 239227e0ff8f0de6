/*
 * Declares one call that likes or unlikes a user and reports the result to a subscriber.
 */
package com.ixnolix.base.home.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

/**
 * @ClassName: ILikeBiz
 * @Description: 喜欢和取消接口
 */
public interface ILikeBiz {
    public void like_him(String to_uid, boolean like, BaseSubscriber subscriber);
}
