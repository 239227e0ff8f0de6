/*
 * Loads one page of list data, turns each JSON element into a TaUserInfo, and passes the list to
 * an IBaseRecordView. Both methods create the BaseRecordBiz on first use and leave the endpoint to
 * the caller's OnRequestCallListener. A refresh forces page 1 and no max_time. getJsonObjectList
 * reads max_time and the array under key_name from a response object. getJsonArrayList takes a
 * bare array and reports no max_time. Failures reach getListFailure with only the error message.
 */
package com.ixnolix.base.app.framework.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.framework.api.bizs.IBaseRecordBiz;
import com.ixnolix.base.app.framework.api.bizs.impl.BaseRecordBiz;
import com.ixnolix.base.app.framework.api.views.IBaseRecordView;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class BaseRecordPresenter {
    private IBaseRecordView baseRecordView = null;
    private IBaseRecordBiz baseRecordBiz = null;
    public BaseRecordPresenter(IBaseRecordView iBaseRecordView) {
        super();
        this.baseRecordView = iBaseRecordView;
    }

    /**
     * 返回一个JSONObject结果
     * 当isrefresh为true的时候，此时会从第一页开始，强制使max_time为空
     */
    public void getJsonObjectList(final Context context, final String key_name, final boolean isrefresh, int page, String max_time, BaseRecordBiz.OnRequestCallListener callListener) {
        // Created on first use and shared by both methods.
        if (baseRecordBiz == null) {
            baseRecordBiz = new BaseRecordBiz();
        }
        // Restarting at page 1 without max_time makes BaseRecordBiz leave max_time out of the
        // request.
        if (isrefresh) {
            page = 1; max_time = null;
        }
        baseRecordBiz.getList(page, max_time, new BaseSubscriber<JSONObject>(context) {
            @Override
            protected void onSuccess(JSONObject result, String msg) {
                String request_max_time = null; List<TaUserInfo> list = null;
                // Missing max_time leaves request_max_time null for the view.
                if (result.containsKey("max_time")) request_max_time = result.getString("max_time");
                if (result.containsKey(key_name)) {
                    JSONArray array = result.getJSONArray(key_name);
                    // An empty array leaves list null rather than empty, the same value the view
                    // gets when key_name is absent.
                    if (!StringUtil.isEmpty(array)) {
                        list = new ArrayList<>();
                        for (int i = 0; i < array.size(); i++) {
                            TaUserInfo taUserInfo = new TaUserInfo();
                            // Each element is parsed into a new TaUserInfo, in array order; for
                            // example, three objects give a list of three.
                            taUserInfo.parseJson(array.getJSONObject(i));
                            list.add(taUserInfo);
                        }
                    }
                }
                // isrefresh is passed through unchanged, so the view can tell a first-page result
                // from a later page.
                baseRecordView.getListSuccess(request_max_time, list, isrefresh);
            }
            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                baseRecordView.getListFailure(errorMsg);
            }
        }, callListener);
    }

    /**
     * 返回一个JSONArray结果
     * */
    public void getJsonArrayList(final Context context, final boolean isrefresh, int page, String max_time, BaseRecordBiz.OnRequestCallListener callListener) {
        if (baseRecordBiz == null) {
            baseRecordBiz = new BaseRecordBiz();
        }
        if (isrefresh) {
            page = 1; max_time = null;
        }
        baseRecordBiz.getList(page, max_time, new BaseSubscriber<JSONArray>(context) {
            @Override
            protected void onSuccess(JSONArray array, String msg) {
                List<TaUserInfo> list = null;
                // As in getJsonObjectList, an empty array gives the view null instead of an empty
                // list.
                if (!StringUtil.isEmpty(array)) {
                    list = new ArrayList<>();
                    for (int i = 0; i < array.size(); i++) {
                        TaUserInfo taUserInfo = new TaUserInfo();
                        taUserInfo.parseJson(array.getJSONObject(i));
                        list.add(taUserInfo);
                    }
                }

                // A bare array carries no max_time, so null is passed.
                baseRecordView.getListSuccess(null, list, isrefresh);
            }
            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                baseRecordView.getListFailure(errorMsg);
            }
        }, callListener);
    }
}
