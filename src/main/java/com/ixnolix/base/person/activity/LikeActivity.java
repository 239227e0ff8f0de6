/*
 * Shows two paged tabs, LikeMeFragment and LikeOtherFragment. The same TabVo list feeds the pager
 * adapter and TabSelectedListener, so both use positions 0 and 1 for the same pages. The tab
 * layout is bound to the pager, and its indicator is sized once the tabs exist.
 */
package com.ixnolix.base.person.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;

import com.ixnolix.base.R;
import com.ixnolix.base.app.framework.activity.BaseActivity;
import com.ixnolix.base.home.adapter.SectionsPagerAdapter;
import com.ixnolix.base.home.tab.TabHelper;
import com.ixnolix.base.home.tab.TabSelectedListener;
import com.ixnolix.base.home.tab.TabVo;
import com.ixnolix.base.person.fragment.LikeMeFragment;
import com.ixnolix.base.person.fragment.LikeOtherFragment;
import com.ixnolix.cnlib.framework.ui.viewpager.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class LikeActivity extends BaseActivity {

	private SectionsPagerAdapter mSectionsPagerAdapter = null;
	private CustomViewPager mViewPager = null;
	private TabLayout tabLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_like);
		super.initToolbar(R.string.text_person_99, true);
		
		List<TabVo> tabVos = new ArrayList<TabVo>();
		tabVos.add(new TabVo(0, LikeMeFragment.class, 0, R.color.colorAccent, R.string.text_person_95));
		tabVos.add(new TabVo(1, LikeOtherFragment.class, 0, R.color.colorAccent, R.string.text_person_96));
		mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager(), tabVos);
		
		mViewPager = findView(R.id.container);
		// A limit of 2 covers both pages, so swiping between them never destroys either fragment.
		mViewPager.setOffscreenPageLimit(2);
		mViewPager.setAdapter(mSectionsPagerAdapter);
		
		tabLayout = findView(R.id.tabs);
		// post defers the indicator setup until after onCreate returns, by which point
		// setupWithViewPager below has created the tabs that TabHelper adjusts.
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				TabHelper.setIndicator(tabLayout,
					getResources().getDimensionPixelOffset(R.dimen.x20),
					getResources().getDimensionPixelOffset(R.dimen.x20)
					);
			}
		});
		tabLayout.setupWithViewPager(mViewPager);
		
		tabLayout.setOnTabSelectedListener(new TabSelectedListener(
				null,
				tabLayout,
				mViewPager,
				tabVos,
				0
				));
	}

}
