/*
 * Drives payment. authCost fetches a title and id, and createAlipayOrder turns an id into an
 * Alipay order whose raw response text is handed to the view with the title. Both methods share a
 * lazily created PayBiz and report every error through doFailure.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IPayBiz;
import com.ixnolix.base.person.api.bizs.impl.PayBiz;
import com.ixnolix.base.person.api.views.IPayView;

import okhttp3.ResponseBody;

public class PayPresenter {
    private IPayView payView = null;
    private IPayBiz payBiz = null;

    public PayPresenter(IPayView payView) {
        this.payView = payView;
    }

    public void authCost(Context ctx) {
        if (payBiz == null) {
            payBiz = new PayBiz();
        }
        payBiz.authCost(new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // Both title and id are required; otherwise onFailure(0, null) reports doFailure
                // with a null message.
                if (items.containsKey("title") && items.containsKey("id")) {
                    payView.authCostSuccess(items.getString("title"), items.getString("id"));
                } else {
                    onFailure(0, null);
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                payView.doFailure(errorMsg);
            }
        });
    }

    public void createAlipayOrder(final Context ctx, final String title, String id) {
        if (payBiz == null) {
            payBiz = new PayBiz();
        }
        payBiz.createAlipayOrder(id, new BaseSubscriber<String>(ctx) {
            @Override
            protected void sucess(ResponseBody body) {
                try {
                    String htmls = body.string();
                    onSuccess(htmls, null);
                } catch (Exception e) {
                    // A failure while reading the body is reported as onFailure(0, null).
                    onFailure(0, null);
                }
            }

            @Override
            protected void onSuccess(String htmls, String msg) {
                // The title comes from the caller, not from the response, which is why the
                // parameter is final.
                payView.createAlipaySuccess(title, htmls);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                payView.doFailure(errorMsg);
            }
        });
    }
}
