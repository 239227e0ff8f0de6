/*
 * Fetches one page of visitor records through BaseRecordBiz and turns the array under the
 * caller-chosen key into TaUserInfo objects. It passes them to the IVisitorsView along with the
 * server's max_time cursor, the refresh flag and a free-unlock count. The callListener is handed
 * straight to getList.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.framework.api.bizs.IBaseRecordBiz;
import com.ixnolix.base.app.framework.api.bizs.impl.BaseRecordBiz;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.person.api.views.IVisitorsView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class VisitorsPresenter {

    private IVisitorsView visitorsView = null;

    private IBaseRecordBiz baseRecordBiz = null;

    public VisitorsPresenter(IVisitorsView visitorsView) {
        this.visitorsView = visitorsView;
    }

    public void getJsonObjectList(final Context context, final String key_name, final boolean isrefresh,
                                  int page, String max_time, BaseRecordBiz.OnRequestCallListener callListener) {
        if (null == baseRecordBiz)
            baseRecordBiz = new BaseRecordBiz();
        // A refresh discards the caller's paging values and restarts from page 1 with no max_time
        // cursor.
        if (isrefresh) {
            page = 1;
            max_time = null;
        }

        baseRecordBiz.getList(page, max_time, new BaseSubscriber<JSONObject>(context) {
            @Override
            protected void onSuccess(JSONObject result, String msg) {
                // The returned max_time, or null when it is absent, goes back to the view for use
                // in the next page request.
                String request_max_time = null;
                if (result.containsKey("max_time")) {
                    request_max_time = result.getString("max_time");
                }
                // The list stays null, not empty, when the key is missing or when
                // StringUtil.isEmpty reports the array empty.
                List<TaUserInfo> list = null;
                if (result.containsKey(key_name)) {
                    JSONArray array = result.getJSONArray(key_name);
                    if (!StringUtil.isEmpty(array)) {
                        list = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            TaUserInfo userInfo = new TaUserInfo();
                            userInfo.parseJson(array.getJSONObject(i));
                            list.add(userInfo);
                        }
                    }
                }
                // A level of exactly 100 forces free to 0 even when visit_unlock_num is present;
                // otherwise free is visit_unlock_num, or 0 if that key is absent. For example,
                // level 5 with visit_unlock_num 3 gives 3, while level 100 with 3 gives 0.
                int free = 0;
                if (result.containsKey("level") && result.getIntValue("level") == 100) {
                    free = 0;
                } else if (result.containsKey("visit_unlock_num")) {
                    free = result.getIntValue("visit_unlock_num");
                }
                visitorsView.getListSuccess(request_max_time, list, isrefresh, free);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                visitorsView.getListFailure(errorMsg);
            }
        }, callListener);
    }

}
