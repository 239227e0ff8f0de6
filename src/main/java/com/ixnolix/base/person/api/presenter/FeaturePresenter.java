/*
 * Saves the user's feature text through InfosBiz.featureUpdate. On success it refreshes the cached
 * basic profile from the response and then notifies IFeatureView.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IInfosBiz;
import com.ixnolix.base.person.api.bizs.impl.InfosBiz;
import com.ixnolix.base.person.api.views.IFeatureView;

public class FeaturePresenter {
    private IFeatureView featureView = null;
    private IInfosBiz infosBiz = null;

    public FeaturePresenter(IFeatureView featureView) {
        this.featureView = featureView;
    }

    public void save(Context ctx, String feature) {
        // InfosBiz is created on the first save and reused after that.
        if (infosBiz == null) {
            infosBiz = new InfosBiz();
        }
        infosBiz.featureUpdate(feature, new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // The expected response shape is items.user.basic. If user or basic is absent, the
                // cache keeps its old values, but saveSuccess still fires.
                if (items.containsKey("user")) {
                    JSONObject user = items.getJSONObject("user");
                    if (user.containsKey("basic")) {
                        TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().parseJson(user.getJSONObject("basic"));
                    }
                }
                featureView.saveSuccess(msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                featureView.saveFailure(errorMsg);
            }
        });
    }
}
