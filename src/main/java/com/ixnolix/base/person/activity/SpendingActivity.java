/*
 * Spending-record list screen built on BaseRecordJSONArrayActivity. It supplies the title, the
 * empty-state label, the row layout, the request (fetchSpending) and the response key "list" that
 * holds the rows. doConvert binds each JSON row: intro text, add time and amount, with the amount
 * coloured by sign.
 */
package com.ixnolix.base.person.activity;

import android.view.View;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.R;
import com.ixnolix.base.app.common.api.APIService;
import com.ixnolix.base.app.framework.activity.BaseRecordJSONArrayActivity;
import com.ixnolix.cnlib.common.utils.format.StringUtil;
import com.ixnolix.cnlib.framework.adapter.BaseViewHolder;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

/**
 * =====================
 * 消费记录
 * =====================
 */

public class SpendingActivity extends BaseRecordJSONArrayActivity {

    @Override
    protected int setTitileLabel() {
        return R.string.text_person_110;
    }

    @Override
    protected int setEmptyIcon() {
        // Returns 0 rather than a drawable resource id.
        return 0;
    }

    @Override
    protected int setEmptyLabel() {
        return R.string.text_person_114;
    }

    @Override
    protected int setChildItemLayout() {
        return R.layout.item_spending;
    }

    @Override
    protected String setJsonArrayKeyName() {
        // Name of the JSON array in the response that holds one object per record.
        return "list";
    }

    @Override
    protected Flowable<ResponseBody> doRequestCall(APIService apiService, Map<String, Object> params) {
        return apiService.fetchSpending(params);
    }

    @Override
    protected void doConvert(BaseViewHolder holder, int position, JSONObject item) {
        // Hides the divider only under the last row. With 5 items, position 4 gets GONE and
        // positions 0 to 3 get VISIBLE.
        holder.setVisible(R.id.v_line, position == adapter.getItemCount() - 1 ? View.GONE : View.VISIBLE);

        holder.setText(R.id.id_label, item.containsKey("intro") ? item.getString("intro") : "");
        holder.setText(R.id.id_time, item.containsKey("add_time") ? item.getString("add_time") : "");

        // A missing "amount" leaves cost as "", which is still formatted and coloured as income.
        String cost = "";
        if (item.containsKey("amount")) {
            cost = item.getString("amount");
        }
        holder.setText(R.id.id_cost, StringUtil.format(this, R.string.text_boys_sys_17, cost));
        // Any "-" in the amount marks spending. For example, "-20" is shown in the red colour and
        // "30" in colorAccent.
        if (cost.contains("-")) {    //消费
            holder.setTextColor(R.id.id_cost, getResources().getColor(R.color.color_d92b48));
        }else {     //进账
            holder.setTextColor(R.id.id_cost, getResources().getColor(R.color.colorAccent));
        }
    }
}
