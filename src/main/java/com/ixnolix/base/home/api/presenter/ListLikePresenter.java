/*
 * Sends like or unlike requests from a list screen. It reports the outcome to the list view
 * together with the target user id.
 */
package com.ixnolix.base.home.api.presenter;

import android.content.Context;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.home.api.bizs.ILikeBiz;
import com.ixnolix.base.home.api.bizs.impl.TaPesonBiz;
import com.ixnolix.base.home.api.views.IListLikeView;

/**
 * @ClassName: ListLikePresenter
 * @Description: 列表页面喜欢和拒绝Presenter
 */
public class ListLikePresenter {

    private IListLikeView likeview = null;
    private ILikeBiz likeBiz = null;

    public ListLikePresenter(IListLikeView likeview) {
        this.likeview = likeview;
    }

    /**
     * 喜欢
     *
     * @param ctx
     * @param to_uid
     * @param like
     */
    public void like_him(Context ctx, final String to_uid, final boolean like) {
        // The business object is created on first use and reused afterward.
        if (likeBiz == null) {
            likeBiz = new TaPesonBiz();
        }
        likeBiz.like_him(to_uid, like, new BaseSubscriber<Object>(ctx) {

            @Override
            protected void onSuccess(Object items, String msg) {
                // The user id and flag are handed back, so the view receives which user and action
                // the reply concerns.
                likeview.like_himSuccess(to_uid, like, msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                likeview.like_himeFailure(to_uid, like, errorMsg);
            }
        });
    }

}
