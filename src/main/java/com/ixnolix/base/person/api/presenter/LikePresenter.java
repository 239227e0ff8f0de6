/*
 * Loads paged lists of users for like screens through BaseRecordBiz.getList and parses each entry
 * into a TaUserInfo. The caller chooses which response key holds the array. The parsed list goes
 * to ILikeView together with the next max_time cursor, the refresh flag and a free-unlock count.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.framework.api.bizs.IBaseRecordBiz;
import com.ixnolix.base.app.framework.api.bizs.impl.BaseRecordBiz;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.person.api.views.ILikeView;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class LikePresenter {
    private ILikeView likeView = null;
    private IBaseRecordBiz baseRecordBiz = null;

    public LikePresenter(ILikeView likeView) {
        this.likeView = likeView;
    }

    public void getJsonObjectList(final Context context,
                                  final String key_name,
                                  boolean isrefresh,
                                  int page,
                                  String max_time,
                                  BaseRecordBiz.OnRequestCallListener callListener) {
        if (baseRecordBiz == null) {
            baseRecordBiz = new BaseRecordBiz();
        }
        // A refresh always restarts from page 1 with no max_time cursor. For example, isrefresh
        // true with page 5 requests page 1.
        if (isrefresh) {
            page = 1;
            max_time = null;
        }
        baseRecordBiz.getList(page, max_time, new BaseSubscriber<JSONObject>(context) {
            @Override
            protected void onSuccess(JSONObject result, String msg) {
                String request_max_time = null;
                if (result.containsKey("max_time")) {
                    request_max_time = result.getString("max_time");
                }
                // The list stays null when the key is missing or the array is empty, so the view
                // must accept null rather than an empty list.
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
                // Level 100 forces free to 0 even when liked_me_unlock_num is present. Otherwise
                // free is that count, or 0 if the key is absent. For example, level 3 with
                // liked_me_unlock_num 2 gives 2, while level 100 with 2 gives 0.
                int free = 0;
                if (result.containsKey("level")
                        && result.getIntValue("level") == 100){
                    free = 0;
                }else if (result.containsKey("liked_me_unlock_num")) {
                    free = result.getIntValue("liked_me_unlock_num");
                }
                likeView.getListSuccess(request_max_time, list, isrefresh,free);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                likeView.getListFailure(errorMsg);
            }
        }, callListener);
    }
}
