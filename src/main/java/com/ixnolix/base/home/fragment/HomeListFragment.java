/*
 * Home screen that holds three pages (recommend, nearby, billboard) in a view pager, linked to a
 * TabLayout and a filter button. onInitReady builds the tab list, adapter, pager listener, tab
 * indicator and the throttled filter click. Selecting a page stores its index in select_tab_index,
 * which then decides the filter icon, the button's visibility and which dialog opens. Each filter
 * dialog is created lazily per tab. Its callback writes the choices into that tab's cached
 * FilterVo, refreshes the icon and posts a tab-specific tag on the bus. The tab strip fades out
 * when a dialog opens and fades back in onDismiss.
 */
package com.ixnolix.base.home.fragment;

import android.content.DialogInterface;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;

import com.eggsy.rxbus.RxBus;
import com.jakewharton.rxbinding2.view.RxView;
import com.ixnolix.base.R;
import com.ixnolix.base.app.agent.TAgent;
import com.ixnolix.base.app.common.config.Config;
import com.ixnolix.base.app.common.config.RxbusTagConfig;
import com.ixnolix.base.app.framework.fragment.TabFragment2;
import com.ixnolix.base.home.adapter.SectionsPagerAdapter;
import com.ixnolix.base.home.api.model.FilterVo;
import com.ixnolix.base.home.dialog.FilterDialog;
import com.ixnolix.base.home.tab.TabHelper;
import com.ixnolix.base.home.tab.TabSelectedListener;
import com.ixnolix.base.home.tab.TabVo;
import com.ixnolix.cnlib.framework.ui.viewpager.CustomViewPager;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HomeListFragment extends TabFragment2 implements DialogInterface.OnDismissListener {
    /**
     * The adapter that will provide
     * fragments for each of the sections.
     */
    private SectionsPagerAdapter mSectionsPagerAdapter = null;

    private TabSelectedListener mTabSelectedListener = null;

    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private CustomViewPager mViewPager = null;
    private TabLayout tabLayout = null;

    /**
     * 过滤器
     */
    private ImageButton mFilterBtn = null;
    /**
     * Position of the current page (0 recommend, 1 nearby, 2 billboard). It starts at 0, matching
     * the pager's first page.
     */
    private int select_tab_index = 0;

    /**
     * 过滤弹窗
     */
    private FilterDialog filterRecommendDialog = null;
    /**
     * Each dialog is built on first use and reused on later openings.
     */
    private FilterDialog filterNearbyDialog = null;

    @Override
    protected int getLayoutResId() {
        return R.layout.frag_list_home;
    }

    @Override
    protected void onInitReady() {
        List<TabVo> list = new ArrayList<TabVo>();
        // The order of this list fixes page positions 0, 1 and 2. onTabSelected, showFilters and
        // onFilterChanged all branch on those numbers.
        list.add(new TabVo(0, RecommendFragment.class, 0, R.color.color_333333, R.string.text_home_1).setTextSize(R.dimen.x10, R.dimen.x12));
        list.add(new TabVo(1, NearbyFragment.class, 0, R.color.color_333333, R.string.text_home_3).setTextSize(R.dimen.x10, R.dimen.x12));
        list.add(new TabVo(2, BillboardFragment.class, 0, R.color.color_333333, R.string.text_home_4).setTextSize(R.dimen.x10, R.dimen.x12));

        // Create the adapter that will return a fragment for each of the three
        // sections.
        mSectionsPagerAdapter = new SectionsPagerAdapter(getChildFragmentManager(), list);
        // Set up the ViewPager with the sections adapter.
        mViewPager = (CustomViewPager) mRootView.findViewById(R.id.container);
        // With three pages, a limit of 3 keeps every page fragment alive when switching tabs,
        // along with its list state and bus registration.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // onPageSelected is not called for the page shown at start, so select_tab_index keeps its
        // initial 0 until the first switch.
        mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onTabSelected(position);
            }
        });

        // Set up the tablelayout with the sections adapter.
        tabLayout = (TabLayout) mRootView.findViewById(R.id.tabs);
        /*重新计算下划线的长度*/
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                // Runs from post, after the TabLayout has been attached and laid out. The same x20
                // pixel offset is passed for both arguments.
                TabHelper.setIndicator(tabLayout, getResources().getDimensionPixelOffset(R.dimen.x20), getResources().getDimensionPixelOffset(R.dimen.x20));
            }
        });
        tabLayout.setupWithViewPager(mViewPager);
        mTabSelectedListener = new TabSelectedListener(null, tabLayout, mViewPager, list, 0);
        tabLayout.setOnTabSelectedListener(mTabSelectedListener);

        //过滤器
        mFilterBtn = findView(R.id.btn_filter);
        // throttleFirst opens the dialog on the first tap and drops further taps within 500 units
        // of Config.windowDurationTimeUnit.
        RxView.clicks(mFilterBtn).throttleFirst(500L, Config.windowDurationTimeUnit)
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(@NonNull Object o) throws Exception {
                        showFilters();
                    }
                });
    }

    private void onTabSelected(int position) {
        // The index must be stored before onFilterChanged, because that method reads it to choose
        // which filter to check.
        select_tab_index = position;
        onFilterChanged();
        if (position == 0) {
            // 推荐
            mFilterBtn.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            // 附近
            mFilterBtn.setVisibility(View.VISIBLE);
        } else {
            // 金榜
            mFilterBtn.setVisibility(View.GONE);
        }
    }

    private void showFilters() {

        // Starts the fade-out before the dialog shows. onDismiss runs the reverse animation.
        topBarAlphaAnim(true);
        if (select_tab_index == 0) {
            if (filterRecommendDialog == null) {
                filterRecommendDialog = new FilterDialog(getContext(), true, new FilterDialog.OnFilterChangedListener() {
                    @Override
                    public void changed(String high, String size, String age, String role, String feature, String city, boolean isVipOnly) {
                        // Writes the choices into the cached recommend FilterVo in place.
                        // onFilterChanged then reads isfilter() from that same object to pick the
                        // icon.
                        FilterVo filterVo = TAgent.getIntance().getTCache().getFilterRecommendVo();
                        filterVo.setHigh(high);
                        filterVo.setSize(size);
                        filterVo.setAge(age);
                        filterVo.setRole(role);
                        filterVo.setFeature(feature);
                        filterVo.setCity(city);
                        filterVo.setVipOnly(isVipOnly);

                        onFilterChanged();
                        // Each dialog posts its own integer tag to the bus: the recommend tag here
                        // and the nearby tag for the nearby filter.
                        RxBus.post(RxbusTagConfig.TAG_FILTER_CHANGED_RECOMMEND);
                    }
                });
                // This fragment is the dismiss listener, so closing the dialog fades the tab strip
                // back in.
                filterRecommendDialog.setOnDismissListener(this);
            }
            filterRecommendDialog.show();
        } else if (select_tab_index == 1) {
            if (filterNearbyDialog == null) {
                filterNearbyDialog = new FilterDialog(getContext(), false, new FilterDialog.OnFilterChangedListener() {
                    @Override
                    public void changed(String high, String size, String age, String role, String feature, String city, boolean isVipOnly) {
                        // Same steps as the recommend callback, but on the nearby FilterVo and
                        // with the nearby tag.
                        FilterVo filterVo = TAgent.getIntance().getTCache().getFilterNearybyVo();
                        filterVo.setHigh(high);
                        filterVo.setSize(size);
                        filterVo.setAge(age);
                        filterVo.setRole(role);
                        filterVo.setFeature(feature);
                        filterVo.setCity(city);
                        filterVo.setVipOnly(isVipOnly);

                        onFilterChanged();
                        RxBus.post(RxbusTagConfig.TAG_FILTER_CHANGED_NEARBY);
                    }
                });
                filterNearbyDialog.setOnDismissListener(this);
            }
            filterNearbyDialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        topBarAlphaAnim(false);
    }

    private void topBarAlphaAnim(boolean isHidden) {
        // isHidden true fades alpha from 1 to 0, and false fades from 0 to 1, over 200 ms.
        // setFillAfter keeps the final alpha, so the strip stays invisible while the dialog is
        // open.
        Animation alphaAnim = new AlphaAnimation(isHidden ? 1f : 0f, !isHidden ? 1f : 0f);
        alphaAnim.setDuration(200);
        alphaAnim.setFillAfter(true);
        tabLayout.startAnimation(alphaAnim);
    }

    private void onFilterChanged() {
        // Stays false for index 2, so the billboard page always gets the plain icon.
        boolean filter = false;
        if (select_tab_index == 0) {
            filter = TAgent.getIntance().getTCache().getFilterRecommendVo().isfilter();
        } else if (select_tab_index == 1) {
            filter = TAgent.getIntance().getTCache().getFilterNearybyVo().isfilter();
        }
        // ic_filter_2 marks an active filter and ic_filter marks none.
        mFilterBtn.setImageResource(filter ? R.mipmap.ic_filter_2 : R.mipmap.ic_filter);
    }
}
