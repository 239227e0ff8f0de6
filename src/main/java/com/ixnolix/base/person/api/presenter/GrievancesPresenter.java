/*
 * Handles complaint reports. Images uploaded through the BaseUploadPresenter superclass come back
 * as URLs, which uploadSuccess wraps into a JSON string for the view. submit then sends the report
 * fields to GrievancesBiz and relays the result.
 */
package com.ixnolix.base.person.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.common.api.presenter.BaseUploadPresenter;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.api.bizs.IGrievancesBiz;
import com.ixnolix.base.person.api.bizs.impl.GrievancesBiz;
import com.ixnolix.base.person.api.views.IGrievancesView;

public class GrievancesPresenter extends BaseUploadPresenter {
    private IGrievancesView grievancesView = null;
    private IGrievancesBiz grievancesBiz = null;

    public GrievancesPresenter(IGrievancesView grievancesView) {
        this.grievancesView = grievancesView;
    }

    @Override
    protected void uploadSuccess(Context ctx, String[] urls) {
        // Each URL becomes an object with a pic key. URLs a and b yield [{"pic":"a"},{"pic":"b"}],
        // and null urls yield [].
        JSONArray array = new JSONArray();
        if (urls != null) {
            for (String url : urls) {
                JSONObject o = new JSONObject();
                o.put("pic", url);
                array.add(o);
            }
        }
        grievancesView.uploadSuccess(array.toJSONString());
    }

    @Override
    protected void uploadFailure(String error) {
        // Upload errors use submitFailure, the same callback as a failed submit.
        grievancesView.submitFailure(error);
    }

    /**
     * Every argument is passed to GrievancesBiz unchanged; none is checked here.
     */
    public void submit(Context ctx, int page_type, String to_id, String type, String content, String pics, String phone) {
        if (grievancesBiz == null) {
            grievancesBiz = new GrievancesBiz();
        }
        grievancesBiz.submit(page_type, to_id, type, content, pics, phone, new BaseSubscriber(ctx) {
            @Override
            protected void onSuccess(Object items, String msg) {
                grievancesView.submitSuccess(msg);
            }

            @Override
            protected void onFailure(int errorCode, String errorMsg) {
                grievancesView.submitFailure(errorMsg);
            }
        });
    }
}
