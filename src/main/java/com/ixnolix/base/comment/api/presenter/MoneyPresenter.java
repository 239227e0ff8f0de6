/*
 * Fetches the current user's balance and writes it into the shared account cache. The view is
 * notified with no arguments after both success and failure, so it must read the cache itself. On
 * failure the cache keeps its previous value.
 */
package com.ixnolix.base.comment.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.comment.api.views.IMoneyView;
import com.ixnolix.base.person.api.bizs.IInfosBiz;
import com.ixnolix.base.person.api.bizs.impl.InfosBiz;

public class MoneyPresenter {

    private IMoneyView moneyView = null;

    private IInfosBiz infosBiz = null;

    public MoneyPresenter(IMoneyView mView){
        this.moneyView = mView;
    }

    public void getMyBalance(Context context){
        if (infosBiz == null)
            infosBiz = new InfosBiz();
        infosBiz.getMyBalance(new BaseSubscriber<JSONObject>(context) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                if (items.containsKey("user")) {
                    TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().parseJson(items.getJSONObject("user"));
                }
                // Called even when the response has no user key, so callers are never left
                // waiting.
                moneyView.getMyBalanceResult();
            }

            @Override
            protected void onFailure(int code, String msg) {
                moneyView.getMyBalanceResult();
            }
        });
    }
}
