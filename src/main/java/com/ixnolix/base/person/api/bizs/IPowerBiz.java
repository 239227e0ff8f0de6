/*
 * Requests a power of a given type, optionally tied to another uid.
 */
package com.ixnolix.base.person.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

public interface IPowerBiz {

    void getPower (String power_type, String to_uid, BaseSubscriber subscriber);
}
