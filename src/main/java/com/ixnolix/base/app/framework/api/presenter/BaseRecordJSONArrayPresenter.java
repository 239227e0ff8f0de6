/*
 * Loads one page of list data and passes the raw fastjson results to an IBaseRecordJSONArrayView.
 * Both methods create the BaseRecordBiz on first use, reset paging on refresh, and leave the
 * endpoint to the caller's OnRequestCallListener. getJsonObjectList expects an object that holds
 * max_time and an array under key_name. getJsonArrayList expects a bare array and reports no
 * max_time. Failures reach getListFailure with only the error message.
 */
package com.ixnolix.base.app.framework.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.framework.api.bizs.IBaseRecordBiz;
import com.ixnolix.base.app.framework.api.bizs.impl.BaseRecordBiz;
import com.ixnolix.base.app.framework.api.views.IBaseRecordJSONArrayView;

public class BaseRecordJSONArrayPresenter {
    private IBaseRecordJSONArrayView baseRecordView = null;
    private IBaseRecordBiz baseRecordBiz = null;
    public BaseRecordJSONArrayPresenter(IBaseRecordJSONArrayView iBaseRecordView) {
        super();
        this.baseRecordView = iBaseRecordView;
    }

    /**
     * 返回一个JSONObject结果
     * 当isrefresh为true的时候，此时会从第一页开始，强制使max_time为空
     */
    public void getJsonObjectList(final Context context, final String key_name, final boolean isrefresh, int page, String max_time, BaseRecordBiz.OnRequestCallListener callListener) {
        // Created on first use and reused by later calls.
        if (baseRecordBiz == null) {
            baseRecordBiz = new BaseRecordBiz();
        }
        // A refresh restarts at page 1 and drops max_time, so BaseRecordBiz omits it from the
        // request.
        if (isrefresh) {
            page = 1; max_time = null;
        }
        baseRecordBiz.getList(page, max_time, new BaseSubscriber<JSONObject>(context) {
            @Override
            protected void onSuccess(JSONObject result, String msg) {
                String request_max_time = null; JSONArray array = null;
                // Either key may be missing, and the view then gets null for it. For example,
                // key_name "list" with {"max_time":"5","list":[...]} gives ("5", that array,
                // isrefresh).
                if (result.containsKey("max_time")) request_max_time = result.getString("max_time");
                if (result.containsKey(key_name)) {
                    array = result.getJSONArray(key_name);
                }
                baseRecordView.getListSuccess(request_max_time, array, isrefresh);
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
                // A bare array carries no max_time, so null is passed.
                baseRecordView.getListSuccess(null, array, isrefresh);
            }
            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                baseRecordView.getListFailure(errorMsg);
            }
        }, callListener);
    }
}
