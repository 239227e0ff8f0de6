package com.ixnolix.cnlib.framework.ui.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.ixnolix.cnlib.framework.ui.scrollview.ObservableScrollView;

/**
 * Pull-to-refresh around a scroll view. The child declared in XML becomes the scroll view's
 * content. Scrolling down to the bottom loads more.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ObservableScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ObservableScrollView createRefreshableView(Context context, AttributeSet attrs) {
        ObservableScrollView scrollView = new ObservableScrollView(context);
        scrollView.setFillViewport(true);
        scrollView.setOnScrollChangedListener(new ObservableScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ObservableScrollView view, int l, int t, int oldl, int oldt) {
                if (t > oldt && !view.canScrollVertically(1)) {
                    onReachEnd();
                }
            }
        });
        return scrollView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        getRefreshableView().addView(child, params);
    }
}
