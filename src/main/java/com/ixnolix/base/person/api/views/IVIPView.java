/*
 * Delivers three fastjson arrays together on a successful fetch, or an error string.
 */
package com.ixnolix.base.person.api.views;

import com.alibaba.fastjson.JSONArray;

public interface IVIPView {
    void fetchSuccess(JSONArray members, JSONArray packages, JSONArray moneys);
    void fetchFailure(String error);
}
