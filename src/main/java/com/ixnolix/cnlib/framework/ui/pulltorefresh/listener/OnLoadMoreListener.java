package com.ixnolix.cnlib.framework.ui.pulltorefresh.listener;

import android.view.View;

import com.ixnolix.cnlib.framework.ui.pulltorefresh.PullToRefreshBase;

/**
 * Called when the end of the list is reached while the mode is BOTH.
 */
public interface OnLoadMoreListener<V extends View> {
    void onLoadMore(PullToRefreshBase<V> refreshView);
}
