/*
 * Callbacks from CommentPresenter, one success and failure pair per request, with ids and to_uid
 * echoed from the request.
 */
package com.ixnolix.base.comment.api.views;

public interface ICommentView {

    void getDetailSuccess(String msg);

    void getDetailFailure(int code, String msg);

    void blacksSuccess(String to_uid, String msg);

    void blacksFailure(String msg);

    void sendSuccess(String msg, int id, int amount);

    void sendFailure(int id, int code, String msg);

    void deleteSuccess(int id, String msg);

    void deleteFailure(String msg);
}
