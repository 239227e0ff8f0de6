/*
 * Saves a new signature through InfosBiz and reports the result to the ISignatureView. On success
 * it also refreshes the cached account's base info from the response, so code reading TAgent's
 * account cache sees the updated data.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IInfosBiz;
import com.ixnolix.base.person.api.bizs.impl.InfosBiz;
import com.ixnolix.base.person.api.views.ISignatureView;

public class SignaturePresenter {

    private ISignatureView signatureView = null;

    private IInfosBiz infosBiz = null;

    public SignaturePresenter(ISignatureView signatureView) {
        this.signatureView = signatureView;
    }

    public void save(Context ctx, String signature) {
        if (null == infosBiz)
            infosBiz = new InfosBiz();
        infosBiz.signatureUpdate(signature, new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // The cache is updated only when both user and user.basic are present; saveSuccess
                // is called either way.
                if (items.containsKey("user")) {
                    JSONObject user = items.getJSONObject("user");
                    if (user.containsKey("basic"))
                        TAgent.getIntance().getAccountCache().getUserInfo().getBaseInfo().parseJson(user.getJSONObject("basic"));
                }
                signatureView.saveSuccess(msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                signatureView.saveFailure(errorMsg);
            }
        });
    }

}
