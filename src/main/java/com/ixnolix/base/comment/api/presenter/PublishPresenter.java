/*
 * Publishes a post in two stages. BaseUploadPresenter uploads the pictures and calls uploadSuccess
 * with their strings. This class turns them into a JSON array string and hands it to the view, and
 * the view then passes that string to publish together with the text. Upload failure and publish
 * failure both report through publishFailure, so the view handles them the same way.
 */
package com.ixnolix.base.comment.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.presenter.BaseUploadPresenter;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.comment.api.bizs.ICommentBiz;
import com.ixnolix.base.comment.api.bizs.impl.CommentBiz;
import com.ixnolix.base.comment.api.views.IPublishView;

/**
 * Presenter层收集不同数据源或者是根据当前数据源更新UI逻辑
 */

public class PublishPresenter extends BaseUploadPresenter {

    private IPublishView publishView = null;

    private ICommentBiz commentBiz = null;

    public PublishPresenter(IPublishView publishView) {
        this.publishView = publishView;
    }

    @Override
    protected void uploadSuccess(Context context, String[] photos) {
        // Photos "a" and "b" become [{"pic":"a"},{"pic":"b"}].
        JSONArray array = new JSONArray();
        // Null photos give "[]", so a post without pictures can still be published.
        if (photos != null) {
            for (String photo : photos) {
                JSONObject job = new JSONObject();
                job.put("pic", photo);
                array.add(job);
            }
        }
        publishView.uploadSuccess(array.toJSONString());
    }

    @Override
    protected void uploadFailure(String msg) {
        publishView.publishFailure(msg);
    }

    public void publish(Context context, String content, String pics) {
        if (commentBiz == null)
            commentBiz = new CommentBiz();
        commentBiz.publishDetail(content, pics, new BaseSubscriber(context) {
            @Override
            protected void onSuccess(Object items, String msg) {
                publishView.publishSuccess(msg);
            }

            @Override
            protected void onFailure(int code, String msg) {
                publishView.publishFailure(msg);
            }
        });
    }
}
