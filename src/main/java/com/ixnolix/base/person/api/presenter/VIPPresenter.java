/*
 * Loads the VIP screen's data in two chained requests. fetchVIPFees stores fee status fields in
 * the cached account, then fetchVIP stores the balance fields and hands three service lists to the
 * IVIPView. fetchVIP is private and is reached only from the first request's success, so fee data
 * is cached before the view gets its lists. A failure in either request ends at fetchFailure; if
 * the second request fails, the fee fields already written stay in the cache.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IInfosBiz;
import com.ixnolix.base.person.api.bizs.IVIPBiz;
import com.ixnolix.base.person.api.bizs.impl.InfosBiz;
import com.ixnolix.base.person.api.bizs.impl.VIPBiz;
import com.ixnolix.base.person.api.views.IVIPView;

public class VIPPresenter {

    private IVIPView vipView = null;

    private IVIPBiz vipBiz = null;
    private IInfosBiz infosBiz = null;

    public VIPPresenter(IVIPView vipView) {
        this.vipView = vipView;
    }

    public void fetchVIPFees(Context ctx) {
        if (null == infosBiz)
            infosBiz = new InfosBiz();
        infosBiz.fetchVIPFees(new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // Only auth_fees_status equal to 1 maps to true; any other value stores false.
                if (items.containsKey("auth_fees_status"))
                    TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().setAuth_fees_status(items.getIntValue("auth_fees_status") == 1);
                if (items.containsKey("member_fees_status"))
                    TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().setMember_fees_status(items.getIntValue("member_fees_status"));
                if (items.containsKey("member_fees_desc"))
                    TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().setMember_fees_desc(items.getString("member_fees_desc"));
                // This runs after the member_fees_status update, so is_forever equal to 1
                // overrides that value with 2 even when the response also carried
                // member_fees_status.
                if (items.containsKey("is_forever") && items.getIntValue("is_forever") == 1)
                    TAgent.getIntance().getAccountCache().getUserInfo().getStatusInfo().setMember_fees_status(2);

                fetchVIP(ctx);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                vipView.fetchFailure(errorMsg);
            }
        });
    }

    private void fetchVIP(final Context ctx) {
        if (null == vipBiz)
            vipBiz = new VIPBiz();
        vipBiz.fetch(new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                if (items.containsKey("user")) {
                    JSONObject user = items.getJSONObject("user");
                    // Amounts are read as doubles and truncated to int, so 12.9 becomes 12.
                    if (user.containsKey("amount"))
                        TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().setAmount(user.getDouble("amount").intValue());
                    if (user.containsKey("money"))
                        TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().setMoney(user.getDouble("money").intValue());
                }

                // Each list stays null when its key is absent, so the view must handle null for
                // any of the three arrays.
                JSONArray members = null;
                if (items.containsKey("memberservice")) members = items.getJSONArray("memberservice");
                JSONArray packages = null;
                if (items.containsKey("packageservice")) packages = items.getJSONArray("packageservice");
                JSONArray moneys = null;
                if (items.containsKey("amountservice")) moneys = items.getJSONArray("amountservice");
                vipView.fetchSuccess(members, packages, moneys);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                vipView.fetchFailure(errorMsg);
            }
        });
    }

}
