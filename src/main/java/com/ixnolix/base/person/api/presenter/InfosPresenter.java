/*
 * Handles the profile form. An avatar upload through the BaseUploadPresenter superclass returns
 * its first URL to the view. baseInfosSubmit sends first-time profile data, and baseInfosEdit
 * sends later edits that include size, height and weight. Both requests go through one lazily
 * created InfosBiz and update the cached base info on success, but only the first-time submit also
 * sets the info status flag.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.presenter.BaseUploadPresenter;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IInfosBiz;
import com.ixnolix.base.person.api.bizs.impl.InfosBiz;
import com.ixnolix.base.person.api.views.IInfosView;

public class InfosPresenter extends BaseUploadPresenter {
    private IInfosView infosView = null;
    private IInfosBiz infosBiz = null;

    public InfosPresenter(IInfosView infosView) {
        this.infosView = infosView;
    }

    @Override
    protected void uploadSuccess(Context ctx, String[] urls) {
        // Only the first URL is forwarded, so urls must hold at least one element.
        infosView.uploadHeadSuccess(urls[0]);
    }

    @Override
    protected void uploadFailure(String error) {
        // Upload errors and request errors share the same onError callback.
        infosView.onError(error);
    }

    public void baseInfosSubmit(Context ctx, String avatar_url, String nickname, String birthday, String city, String role) {
        if (infosBiz == null) {
            infosBiz = new InfosBiz();
        }
        infosBiz.baseInfosSubmit(avatar_url, nickname, birthday, city, role, new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // Here the response itself is the basic-info object, unlike baseInfosEdit, which
                // reads it from user.basic.
                TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().parseJson(items);
                // Sets the cached info status flag to true; baseInfosEdit never touches this flag.
                TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().setInfo_status(true);
                infosView.onInfosFillInSuccess(msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                infosView.onError(errorMsg);
            }
        });
    }

    public void baseInfosEdit(Context ctx, String avatar_url, String nickname, String birthday, String city, String role, String size, int high, int weight) {
        if (infosBiz == null) {
            infosBiz = new InfosBiz();
        }
        infosBiz.baseInfosUpdate(avatar_url, nickname, birthday, city, role, size, high, weight, new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // If user or basic is missing, the cache keeps its old values, yet the view is
                // still told the edit succeeded.
                if (items.containsKey("user")) {
                    JSONObject user = items.getJSONObject("user");
                    if (user.containsKey("basic")) {
                        TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().parseJson(user.getJSONObject("basic"));
                    }
                }
                infosView.onInfosFillInSuccess(msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                infosView.onError(errorMsg);
            }
        });
    }
}
