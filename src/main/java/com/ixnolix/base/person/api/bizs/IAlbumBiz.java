/*
 * Album requests: save pictures or delete by ids, answered through a subscriber.
 */
package com.ixnolix.base.person.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

public interface IAlbumBiz {

    void save (String pics, BaseSubscriber subscriber);

    void delete (String ids, BaseSubscriber subscriber);

}
