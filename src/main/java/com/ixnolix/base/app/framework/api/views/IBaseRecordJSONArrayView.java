/*
 * Callbacks through which a paged list request reports its outcome when the rows arrive as a raw
 * fastjson JSONArray.
 */
package com.ixnolix.base.app.framework.api.views;

import com.alibaba.fastjson.JSONArray;

public interface IBaseRecordJSONArrayView {

    public void getListSuccess(String max_time, JSONArray result, boolean isrefresh);
    public void getListFailure(String error);

}
