/*
 * Forwards post actions (load detail, block a user, tip, delete) to business objects and reports
 * each result to the ICommentView. Each business object is created on first use and then reused,
 * and detail, send and delete share one CommentBiz. detail returns no value: it fills the user and
 * post objects it was given before calling the view, so the view reads those objects after
 * getDetailSuccess.
 */
package com.ixnolix.base.comment.api.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.comment.api.bizs.ICommentBiz;
import com.ixnolix.base.comment.api.bizs.impl.CommentBiz;
import com.ixnolix.base.comment.api.model.CommentInfo;
import com.ixnolix.base.comment.api.views.ICommentView;
import com.ixnolix.base.home.api.model.TaUserInfo;
import com.ixnolix.base.person.api.bizs.IBlacksBiz;
import com.ixnolix.base.person.api.bizs.impl.BlacksBiz;

public class CommentPresenter {

    private ICommentView commentView = null;

    private IBlacksBiz blacksBiz = null;

    private ICommentBiz commentBiz = null;

    public CommentPresenter(ICommentView view) {
        this.commentView = view;
    }

    /**
     * The request is keyed by commentInfo.getId(), so the post must already carry its id. The
     * response's user object fills user, and that object's nested trend fills commentInfo.
     * getDetailSuccess is still called when user is missing, with both objects left as they were.
     */
    public void detail(Context context, TaUserInfo user, CommentInfo commentInfo) {
        if (commentBiz == null)
            commentBiz = new CommentBiz();
        commentBiz.getDetail(commentInfo.getId(), new BaseSubscriber<JSONObject>(context) {
            @Override
            protected void onSuccess(JSONObject items, String msg) {
                if (items.containsKey("user")) {
                    JSONObject userObj = items.getJSONObject("user");
                    user.parseJson(userObj);
                    if (userObj.containsKey("trend")) {
                        commentInfo.parseJson(userObj.getJSONObject("trend"));
                    }
                }
                commentView.getDetailSuccess(msg);
            }

            @Override
            protected void onFailure(int code, String msg) {
                commentView.getDetailFailure(code, msg);
            }
        });
    }

    /**
     * to_uid is passed back to the view so it can tell which user was blocked.
     */
    public void blacksJoin(Context context, final String to_uid) {
        if (blacksBiz == null)
            blacksBiz = new BlacksBiz();
        blacksBiz.blacksJoin(to_uid, new BaseSubscriber(context) {
            @Override
            protected void onSuccess(Object items, String msg) {
                commentView.blacksSuccess(to_uid, msg);
            }

            @Override
            protected void onFailure(int code, String msg) {
                commentView.blacksFailure(msg);
            }
        });
    }

    /**
     * id and amount go back to the view on success and id on failure, so the view can match the
     * callback to the tipped post.
     */
    public void send(Context context, final String to_uid, final int id, final int amount) {
        if (commentBiz == null)
            commentBiz = new CommentBiz();
        commentBiz.sendAmount(to_uid, id, amount, new BaseSubscriber(context) {
            @Override
            protected void onSuccess(Object items, String msg) {
                // The sender pays the tip: it is taken off the cached balance before the view is
                // told, so the view sees the new balance.
                TAgent.getIntance().getAccountCache().getUserInfo().getMoneyInfo().changeMoney(-amount);
                commentView.sendSuccess(msg, id, amount);
            }

            @Override
            protected void onFailure(int code, String msg) {
                commentView.sendFailure(id, code, msg);
            }
        });
    }

    /**
     * The deleted id is echoed to deleteSuccess so the view can drop that post.
     */
    public void delete(Context context, final int id) {
        if (commentBiz == null)
            commentBiz = new CommentBiz();
        commentBiz.deleteDetail(id, new BaseSubscriber(context) {
            @Override
            protected void onSuccess(Object items, String msg) {
                commentView.deleteSuccess(id, msg);
            }

            @Override
            protected void onFailure(int code, String msg) {
                commentView.deleteFailure(msg);
            }
        });
    }
}
