/*
 * Same shape as the like list: a user page with cursor, refresh flag and free_num, or an error.
 */
package com.ixnolix.base.person.api.views;

import com.ixnolix.base.home.api.model.TaUserInfo;

import java.util.List;

public interface IVisitorsView {
    void getListSuccess(String max_time, List<TaUserInfo> result, boolean isrefresh, int free_num);
    void getListFailure(String error);
}
