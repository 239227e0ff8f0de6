/*
 * Single deposit-info request whose response goes to the given subscriber.
 */
package com.ixnolix.base.person.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

public interface IDepositBiz {

    void getInfo (BaseSubscriber subscriber);
}
