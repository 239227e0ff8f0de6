/*
 * Wraps one image file in a multipart request and passes it, with the caller's subscriber, to the
 * request method inherited from BaseBiz.
 */
package com.ixnolix.base.app.common.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.bizs.IUploadBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class UploadBiz extends BaseBiz implements IUploadBiz {

    public void uploadImages(BaseSubscriber subscriber, String path) {
        // The upload service has to be set up before apiUploadService is used below.
        super.initAPIUploadService();
        File file = new File(path);
        RequestBody requestFile = RequestBody.create(MediaType.parse("image/*"), file);
        // The file goes in the form field named image, under its own file name.
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("image", file.getName(), requestFile);
        super.request(apiUploadService.uploadFiles(filePart), subscriber);
    }

}
