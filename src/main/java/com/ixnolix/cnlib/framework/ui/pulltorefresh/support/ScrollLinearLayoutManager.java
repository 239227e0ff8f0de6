package com.ixnolix.cnlib.framework.ui.pulltorefresh.support;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;

/**
 * LinearLayoutManager for a RecyclerView placed inside a scroll view. The support library's
 * auto-measure lets a wrap_content RecyclerView take the height of all its rows, so the outer
 * scroll view does the scrolling.
 */
public class ScrollLinearLayoutManager extends LinearLayoutManager {

    public ScrollLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }
}
