/*
 * Delivers one page of users with its max_time cursor, refresh flag and free_num, or an error
 * string.
 */
package com.ixnolix.base.person.api.views;

import com.ixnolix.base.home.api.model.TaUserInfo;

import java.util.List;

public interface ILikeView {
    void getListSuccess(String max_time, List<TaUserInfo> result, boolean isrefresh, int free_num);
    void getListFailure(String error);
}
