/*
 * Uploads the local images in a list of paths one at a time, then returns the whole list with each
 * local path replaced by the value the server sent back. Entries starting with http are left as
 * they are. The chain runs through the subscriber callbacks: each success starts the next upload,
 * the last one calls uploadSuccess, and any failure calls uploadFailure and stops the chain.
 */
package com.ixnolix.base.app.common.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.ixnolix.base.app.common.api.bizs.IUploadBiz;
import com.ixnolix.base.app.common.api.bizs.impl.UploadBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.bither.util.PicturesUtil;

public abstract class BaseUploadPresenter {

    private IUploadBiz uploadBiz = null;

    public void uploadImages(Context context, String... path_arr) {
        // 先查找出path中的本地图片，找出上传成功后，插入到result中对应的位置
        Map<Integer, Integer> duiying = new HashMap<>();
        ArrayList<String> new_localPictures_arr = null;
        for (int i = 0, new_i = 0; i < path_arr.length; i++) {
            if (!path_arr[i].startsWith("http")) {
                duiying.put(new_i++, i);
                if (new_localPictures_arr == null) {
                    new_localPictures_arr = new ArrayList<>();
                }
                new_localPictures_arr.add(path_arr[i]);
            }
        }

        // An empty path_arr also ends up here and is reported as success with an empty array.
        if (new_localPictures_arr == null) {
            // 无本地相片，直接回调成功
            uploadSuccess(context, path_arr);
        } else {
            // 有本地图片，先上传图片
            uploadJustOne(context, path_arr, duiying, new_localPictures_arr, 0);
        }
    }

    /**
     * result is the same array passed to uploadImages, so its entries are overwritten in place;
     * now indexes localPictures_arr and goes up by one after each successful upload.
     */
    private void uploadJustOne(Context ctx, String[] result, Map<Integer, Integer> duiying, ArrayList<String> localPictures_arr, int now) {
        if (uploadBiz == null) {
            uploadBiz = new UploadBiz();
        }

        // The path returned here is both the file that gets uploaded and the file deleted in
        // onComplete.
        String tempPath = PicturesUtil.compress(localPictures_arr.get(now));
        if (tempPath == null) {
            uploadFailure("上传失败");
            return;
        }

        uploadBiz.uploadImages(new BaseSubscriber<JSONArray>(ctx) {
            @Override
            protected void onSuccess(JSONArray items, String msg) {
                if (items != null && items.size() > 0) {
                    // Only the first returned item is kept.
                    result[duiying.get(now)] = items.get(0).toString();
                    if (now == localPictures_arr.size() - 1) {
                        uploadSuccess(ctx, result);
                    } else {
                        uploadJustOne(ctx, result, duiying, localPictures_arr, now + 1);
                    }
                } else {
                    onFailure(0, "上传失败");
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                uploadFailure(errorMsg);
            }

            @Override
            public void onComplete() {
                super.onComplete();
                File file = new File(tempPath);
                if (file.exists()) {
                    file.delete();
                }
            }
        }, tempPath);
    }

    protected abstract void uploadFailure(String errorMsg);

    protected abstract void uploadSuccess(Context ctx, String[] result);
}
