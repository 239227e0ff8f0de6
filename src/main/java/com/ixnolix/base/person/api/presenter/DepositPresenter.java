/*
 * Loads deposit pricing through DepositBiz and hands the view an id, a price and a display label.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IDepositBiz;
import com.ixnolix.base.person.api.bizs.impl.DepositBiz;
import com.ixnolix.base.person.api.views.IDepositView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

public class DepositPresenter {
    private IDepositView depositView = null;
    private IDepositBiz depositBiz = null;

    public DepositPresenter(IDepositView depositView) {
        this.depositView = depositView;
    }

    public void getInfo(Context ctx) {
        // The biz is created on the first call and reused after that.
        if (depositBiz == null) {
            depositBiz = new DepositBiz();
        }
        depositBiz.getInfo(new BaseSubscriber<JSONObject>(ctx) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                // Both id and price are required. If either key is missing, the result goes to
                // onFailure(0, null), so the view gets getInfoFailure with a null message.
                if (items.containsKey("id") && items.containsKey("price")) {
                    String id = items.getString("id").trim();
                    double price = items.getDouble("price");
                    String label = null;
                    if (items.containsKey("title")) {
                        label = items.getString("title").trim();
                    }
                    // A missing or blank title falls back to R.string.text_person_121 formatted
                    // with the price. For example, with no title and a price of 30, the label is
                    // that resource formatted with the double 30.0.
                    if (StringUtil.isEmpty(label)) {
                        label = StringUtil.format(ctx, R.string.text_person_121, price);
                    }
                    depositView.getInfoSuccess(id, price, label);
                } else {
                    onFailure(0, null);
                }
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                depositView.getInfoFailure(errorMsg);
            }
        });
    }
}
