/*
 * Callback pair a view implements to receive the success or failure result of a like_him request,
 * each with the target user id, the like state and a message.
 */
package com.ixnolix.base.home.api.views;

public interface IListLikeView {
    public void like_himSuccess(String user_id, boolean isLike, String message);
    public void like_himeFailure(String user_id, boolean isLike, String message);
}
