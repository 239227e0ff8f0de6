/*
 * Sends either a user report or a feedback message, chosen by page_type. Each branch builds its
 * own parameter set on the default map and picks its endpoint. The shared request call then
 * delivers the response to the subscriber.
 */
package com.ixnolix.base.person.api.bizs.impl;

import com.ixnolix.base.app.common.api.BaseBiz;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.person.activity.GrievancesActivity;
import com.ixnolix.base.person.api.bizs.IGrievancesBiz;
import com.ixnolix.cnlib.common.utils.format.StringUtil;

import io.reactivex.Flowable;

import java.util.Map;

import okhttp3.ResponseBody;

public class GrievancesBiz extends BaseBiz implements IGrievancesBiz {

    @Override
    public void submit(int page_type, String to_id, String type, String content, String pics, String phone, BaseSubscriber subscriber) {
        super.initAPIService();
        Map<String, Object> params = super.getDefaultParams();
        // Assigned by only one of the two branches below, and left null when page_type matches
        // neither constant.
        Flowable<ResponseBody> flowable = null;
        // 1: report a user, 4: feedback
        if (page_type == GrievancesActivity.TYPE_TO_REPORT) {
            params.put("to_uid", to_id);
            params.put("inform_type", type);
            // The pic key is added only when pics is non-empty, so a report without images has no
            // pic parameter.
            if (!StringUtil.isEmpty(pics)) {
                params.put("pic", pics);
            }
            params.put("remark", content);
            flowable = apiService.toReport(params);
        } else if (page_type == GrievancesActivity.TYPE_APPEAL_FEED_BACK) {
            // Feedback sends phone as contact and ignores to_id and type, whereas a report ignores
            // phone.
            params.put("contact", phone);
            if (!StringUtil.isEmpty(pics)) {
                params.put("pic", pics);
            }
            params.put("content", content);
            flowable = apiService.feedBack(params);
        }
        super.request(flowable, subscriber);
    }
}
