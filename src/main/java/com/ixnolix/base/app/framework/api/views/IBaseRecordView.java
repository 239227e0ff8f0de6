/*
 * Callbacks through which a paged list request reports its outcome: either a page of TaUserInfo
 * rows with its max_time, or an error text.
 */
package com.ixnolix.base.app.framework.api.views;

import com.ixnolix.base.home.api.model.TaUserInfo;

import java.util.List;

public interface IBaseRecordView {

    public void getListSuccess(String max_time, List<TaUserInfo> result, boolean isrefresh);
    public void getListFailure(String error);

}
