/*
 * Declares the logo and config requests, each reporting to the supplied BaseSubscriber.
 */
package com.ixnolix.base.login.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

public interface IConfigBiz {

    void getAndroidLogo(BaseSubscriber subscriber);

    void getConfigs(BaseSubscriber subscriber);

}
