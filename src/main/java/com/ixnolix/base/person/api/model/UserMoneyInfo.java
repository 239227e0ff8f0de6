package com.ixnolix.base.person.api.model;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.result.IBaseJson;

/**
 * 用户资产信息
 */
public class UserMoneyInfo implements IBaseJson {
    private int amount = 0;
    private int money = 0;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    /**
     * The result is clamped at zero: an amount of 5 changed by -8 gives 0, not -3.
     */
    public void changeAmount(int value) {
        this.amount += value;
        if (this.amount < 0) {
            this.amount = 0;
        }
    }

    public void changeMoney(int value) {
        this.money += value;
        if (this.money < 0) {
            this.money = 0;
        }
    }

    @Override
    public void parseJson(JSONObject json) {
        // The server's "money" (also spelt "moeny", which wins when both are present) goes into
        // money and its "amount" into amount, as VIPPresenter.fetchVIP maps them. Decimals are
        // truncated, so 9.9 becomes 9.
        if (json.containsKey("moeny"))
            this.money = json.getDouble("moeny").intValue();
        else if (json.containsKey("money"))
            this.money = json.getDouble("money").intValue();
        if (json.containsKey("amount"))
            this.amount = json.getDouble("amount").intValue();
    }
}
