/*
 * Declares the single image-upload operation; its result is reported through a BaseSubscriber.
 */
package com.ixnolix.base.app.common.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

public interface IUploadBiz {
    void uploadImages(BaseSubscriber subscriber, String path);
}
