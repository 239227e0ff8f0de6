package com.ixnolix.cnlib.framework.ui.pulltorefresh.listener;

import android.view.View;

import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;

/**
 * Called when the list is pulled down far enough, or when doRefreshing starts a refresh.
 */
public interface OnRefreshListener<V extends View> {
    void onRefresh(PullToRefreshBase<V> refreshView);
}
