package com.ixnolix.base.home.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ixnolix.base.app.framework.fragment.TabFragment;
import com.ixnolix.base.home.tab.TabVo;

import java.util.List;

/**
 * One page per TabVo, in list order; each page is a new instance of the TabVo's fragment class.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private List<TabVo> list = null;

    public SectionsPagerAdapter(FragmentManager fm, List<TabVo> list) {
        super(fm);
        this.list = list;
    }

    @Override
    public Fragment getItem(int position) {
        TabVo vo = list.get(position);
        TabFragment fragment;
        try {
            fragment = vo.clazz.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(vo.clazz.getName(), e);
        }
        // The pager marks the current page visible before the page's view exists; this lets the
        // page load as soon as its view is created.
        fragment.setTakeToOnVisible(true);
        vo.setFragment(fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        return list.size();
    }
}
