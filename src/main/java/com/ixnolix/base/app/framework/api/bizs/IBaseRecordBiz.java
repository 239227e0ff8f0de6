/*
 * Contract for fetching one page of a list, with the endpoint chosen by the caller's listener.
 */
package com.ixnolix.base.app.framework.api.bizs;

import com.ixnolix.base.app.common.api.subscriber.BaseSubscriber;
import com.ixnolix.base.app.framework.api.bizs.impl.BaseRecordBiz;

public interface IBaseRecordBiz {
    void getList(int page, String max_time, BaseSubscriber subscriber, BaseRecordBiz.OnRequestCallListener callListener);
}
