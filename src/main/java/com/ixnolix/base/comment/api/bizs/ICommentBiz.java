/*
 * Declares the comment operations: fetching, publishing and deleting a post by trend id, and
 * sending an amount to a user, each reporting its result to a BaseSubscriber.
 */
package com.ixnolix.base.comment.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;

public interface ICommentBiz {
    void getDetail(int trend_id, BaseSubscriber subscriber);

    void publishDetail(String content, String pics, BaseSubscriber subscriber);

    void deleteDetail(int trend_id, BaseSubscriber subscriber);

    void sendAmount(String to_uid, int trend_id, int amount, BaseSubscriber subscriber);
}
