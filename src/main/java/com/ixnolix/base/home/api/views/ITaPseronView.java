/*
 * Callbacks a view implements to receive the success or failure of loading user info, of a blacks
 * request and of a like_him request.
 */
package com.ixnolix.base.home.api.views;

public interface ITaPseronView {
    void getUserInfosSuccess();
    void getUserInfosFailure(String msg);
    void blacksSuccess(String msg);
    void blacksFailure(String msg);
    void like_himSuccess(boolean isLike, String msg);
    void like_himeFailure(String msg);
}
