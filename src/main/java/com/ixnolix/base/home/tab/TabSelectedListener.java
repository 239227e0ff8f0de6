/*
 * Keeps the look of each TabVo in step with a TabLayout and moves a ViewPager to match. The
 * constructor binds each TabVo to the tab at the same index and marks the default one selected.
 * The selection callbacks then find the TabVo that owns the given tab and restyle it, and a
 * selection also switches the pager page without animation. The list and the tab layout must share
 * order, and the layout needs at least list.size() tabs.
 */
package com.ixnolix.base.home.tab;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;

import com.ixnolix.base.app.framework.activity.BaseActivity;

import java.util.List;

public class TabSelectedListener implements TabLayout.OnTabSelectedListener {
    private BaseActivity activity = null;
    private TabLayout tabLayout = null;
    private ViewPager viewPager = null;
    private List<TabVo> list = null;
    private int defalutIndex = 0;

    public TabSelectedListener(BaseActivity activity, TabLayout tabLayout,
                               ViewPager viewPager, List<TabVo> list, int defalut) {
        this.activity = activity;
        this.tabLayout = tabLayout;
        this.viewPager = viewPager;
        this.list = list;
        setDefaultIcons(defalut);
    }

    private void setDefaultIcons(int defalut) {
        // An out-of-range default falls back to 0, e.g. defalut 5 with three tabs selects the
        // first tab.
        defalutIndex = defalut >= list.size() || defalut < 0 ? 0 : defalut;
        for (int i = 0; i < list.size(); i++) {
            TabVo vo = list.get(i);
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            vo.init(tab);
            if (i == defalutIndex) {
                vo.setSelected();
                vo.setDefaultSelected(true);
                // The page is set without smooth scrolling, so the default page shows at once.
                viewPager.setCurrentItem(defalutIndex, false);
            } else {
                vo.setUnSelected();
                vo.setDefaultSelected(false);
            }
        }
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        for (int i = 0; i < list.size(); i++) {
            TabVo vo = list.get(i);
            // Tabs are matched by reference, so a tab that setDefaultIcons did not bind is
            // ignored.
            if (tab == vo.getTab()) {
                vo.setSelected();
                viewPager.setCurrentItem(i, false);
                break;
            }
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        for (int i = 0; i < list.size(); i++) {
            TabVo vo = list.get(i);
            if (tab == vo.getTab()) {
                vo.setUnSelected();
                break;
            }
        }
    }

    /**
     * Reselecting the current tab changes nothing.
     */
    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }
}
