package com.ixnolix.base.person.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

/**
 * A page_type of 1 reports a user and 4 sends feedback. GrievancesBiz picks the fields.
 */
public interface IGrievancesBiz {

    /**
     * 举报用户或提交反馈
     * @param page_type
     * @param to_id
     * @param type
     * @param content
     * @param pics
     * @param phone
     * @param subscriber
     */
    void submit (int page_type, String to_id, String type, String content, String pics, String phone, BaseSubscriber subscriber);
}
