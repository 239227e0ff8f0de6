package com.ixnolix.base.person.api.views;

import com.alibaba.fastjson.JSONArray;

/**
 * The three fastjson arrays arrive together in one successful fetch.
 */
public interface IVIPView {
    void fetchSuccess(JSONArray vip_list, JSONArray pay_list, JSONArray price_list);
    void fetchFailure(String error);
}
