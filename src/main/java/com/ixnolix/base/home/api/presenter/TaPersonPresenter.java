/*
 * Drives a user-profile screen: it loads the profile, sends like or unlike, and adds the user to
 * the block list, each through a business object created on first use. Every result goes to the
 * view's success or failure callback. The loaded profile is written into the TaUserInfo the caller
 * passed in.
 */
package com.ixnolix.base.home.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.home.api.bizs.ILikeBiz;
import com.ixnolix.base.home.api.bizs.impl.TaPesonBiz;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.home.api.views.ITaPseronView;
import com.ixnolix.base.person.api.bizs.IBlacksBiz;
import com.ixnolix.base.person.api.bizs.IInfosBiz;
import com.ixnolix.base.person.api.bizs.impl.BlacksBiz;
import com.ixnolix.base.person.api.bizs.impl.InfosBiz;

/**
 * @ClassName: TaPersonPresenter
 * @Description: 她的信息
 */
public class TaPersonPresenter {
    private ITaPseronView personView = null;
    private IInfosBiz infosBiz = null;
    private ILikeBiz likeBiz = null;
    private IBlacksBiz blacksBiz = null;

    public TaPersonPresenter(ITaPseronView personView) {
        this.personView = personView;
    }

    /**
     * The caller's userInfo must already hold base info with a uid, since the uid is read before
     * the request.
     */
    public void getUserInfos(Context ctx, final TaUserInfo userInfo) {
        if (infosBiz == null) {
            infosBiz = new InfosBiz();
        }
        infosBiz.getUserInfos(userInfo.getBaseInfo().getUid(), new BaseSubscriber<JSONObject>(ctx) {

            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // The response is parsed into the caller's object, so the success callback carries
                // no data and the view reads the shared instance.
                userInfo.parseJson(items);
                personView.getUserInfosSuccess();
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                personView.getUserInfosFailure(errorMsg);
            }
        });
    }

    /**
     * 喜欢
     *
     * @param ctx
     * @param to_uid
     * @param like
     */
    public void like_him(Context ctx, String to_uid, final boolean like) {
        if (likeBiz == null) {
            likeBiz = new TaPesonBiz();
        }
        likeBiz.like_him(to_uid, like, new BaseSubscriber<Object>(ctx) {

            @Override
            protected void onSuccess(Object items, String msg) {
                // Only the like flag reaches the view; unlike ListLikePresenter, this does not
                // pass the user id back.
                personView.like_himSuccess(like, msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                // The error code is dropped and only the message is forwarded.
                personView.like_himeFailure(errorMsg);
            }
        });
    }

    /**
     * 拉黑
     *
     * @param ctx
     * @param to_uid
     */
    public void blacksJoin(Context ctx, String to_uid) {
        if (blacksBiz == null) {
            blacksBiz = new BlacksBiz();
        }
        // Blocking sends only the target uid, and a success reply passes just a message to the
        // view.
        blacksBiz.blacksJoin(to_uid, new BaseSubscriber<Object>(ctx) {

            @Override
            protected void onSuccess(Object items, String msg) {
                personView.blacksSuccess(msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                personView.blacksFailure(errorMsg);
            }
        });
    }

}
