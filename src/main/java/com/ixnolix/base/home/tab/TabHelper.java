package com.ixnolix.base.home.tab;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * TabLayout helpers.
 */
public class TabHelper {

    /**
     * Narrows the selection indicator: each tab gets the given left and right margins (pixels),
     * and the indicator is drawn under the tab only.
     */
    public static void setIndicator(TabLayout tabs, int leftPx, int rightPx) {
        // The tab strip is the TabLayout's only child; it holds one view per tab.
        ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
        for (int i = 0; i < strip.getChildCount(); i++) {
            View tabView = strip.getChildAt(i);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabView.getLayoutParams();
            params.leftMargin = leftPx;
            params.rightMargin = rightPx;
            tabView.setLayoutParams(params);
            tabView.invalidate();
        }
    }
}
