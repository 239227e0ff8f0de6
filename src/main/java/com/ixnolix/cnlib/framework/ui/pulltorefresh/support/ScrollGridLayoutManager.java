package com.ixnolix.cnlib.framework.ui.pulltorefresh.support;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * GridLayoutManager for a RecyclerView placed inside a scroll view. The support library's
 * auto-measure lets a wrap_content RecyclerView take the height of all its rows, so the outer
 * scroll view does the scrolling.
 */
public class ScrollGridLayoutManager extends GridLayoutManager {

    public ScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
