/*
 * Join and undo requests on the blacks list for a target uid, via subscriber.
 */
package com.ixnolix.base.person.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

public interface IBlacksBiz {

    void blacksJoin (String to_uid, BaseSubscriber subscriber);

    void blacksUndo (String to_uid, BaseSubscriber subscriber);
}
